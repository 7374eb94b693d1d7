package com.norvinor.website.ui.activity;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.norvinor.website.testing.StubServerRule;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class NewHomeDebugScratch {
    @Rule public StubServerRule server = new StubServerRule();
    static void spy(Object srv) throws Exception {
        java.lang.reflect.Field f = srv.getClass().getDeclaredField("routes");
        f.setAccessible(true);
        java.util.Map old = (java.util.Map) f.get(srv);
        java.util.Map m = new java.util.HashMap(old) {
            @Override public Object get(Object k) { Object v = super.get(k); System.out.println("ROUTE " + k + (v == null ? " MISSING" : "")); return v; }
        };
        f.set(srv, m);
    }

    @Test
    public void debug() throws Exception {
        java.lang.reflect.Field sf = StubServerRule.class.getDeclaredField("server"); sf.setAccessible(true); spy(sf.get(server));
        NewHomeActivity a = Robolectric.buildActivity(NewHomeActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), NewHomeActivity.class)).setup().get();
        for (int i = 0; i < 30; i++) {
            try { shadowOf(Looper.getMainLooper()).idle(); } catch (Throwable t) { System.out.println("ERR " + t); dump(a.getWindow().getDecorView(), ""); break; }
            Thread.sleep(100);
        }
        ViewGroup bar = a.findViewById(com.norvinor.website.R.id.bottom_bar);
        for (int t = 0; t < bar.getChildCount(); t++) {
            System.out.println("=== TAB " + t);
            try {
                bar.getChildAt(t).performClick();
                for (int i = 0; i < 15; i++) { shadowOf(Looper.getMainLooper()).idle(); Thread.sleep(100); }
            } catch (Throwable e) { System.out.println("ERR " + e); e.printStackTrace(System.out); dump(a.getWindow().getDecorView(), ""); }
            java.util.List<String> texts = new java.util.ArrayList<>();
            collect(a.getWindow().getDecorView(), texts);
            System.out.println("TEXTS " + texts);
        }
    }
    static void collect(View view, java.util.List<String> texts) {
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof android.widget.TextView && ((android.widget.TextView) view).getText().length() > 0) texts.add(((android.widget.TextView) view).getText().toString());
        if (view instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) collect(((ViewGroup) view).getChildAt(i), texts);
    }

    static void dump(View v, String ind) {
        if (v.getParent() instanceof LinearLayout && v.getLayoutParams() instanceof RelativeLayout.LayoutParams) {
            System.out.println("BAD " + name(v) + " in " + name((View) v.getParent()) + " of " + name((View) v.getParent().getParent()));
        }
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) dump(((ViewGroup) v).getChildAt(i), ind + " ");
    }
    static String name(View v) {
        String n = v.getId() > 0 ? safe(v) : "";
        return v.getClass().getSimpleName() + "#" + n;
    }
    static String safe(View v) { try { return v.getResources().getResourceEntryName(v.getId()); } catch (Exception e) { return "" + v.getId(); } }
}
