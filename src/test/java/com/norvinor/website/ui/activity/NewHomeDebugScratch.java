package com.norvinor.website.ui.activity;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.norvinor.website.testing.StubServerRule;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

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
        NewHomeActivity home = Robolectric.buildActivity(NewHomeActivity.class).setup().get();
        for (int i = 0; i < 20; i++) { shadowOf(Looper.getMainLooper()).idle(); Thread.sleep(100); }
        home.findViewById(com.norvinor.website.R.id.alpha_category_widgets).performClick();
        for (int i = 0; i < 20; i++) { shadowOf(Looper.getMainLooper()).idle(); Thread.sleep(100); }
        View tags = NewHomeActivityTest.fragment(home.getSupportFragmentManager(), com.norvinor.website.ui.fragment.MainTypeTagFragment.class).getView();
        NewHomeActivityTest.item(tags, "动作").performClick();
        Intent next = shadowOf(home).getNextStartedActivity();
        ContainerEmptyActivity list = Robolectric.buildActivity(ContainerEmptyActivity.class, next).setup().get();
        for (int i = 0; i < 30; i++) { shadowOf(Looper.getMainLooper()).idle(); Thread.sleep(100); }
        java.util.List<String> texts = new java.util.ArrayList<>();
        collect(list.getWindow().getDecorView(), texts, "");
    }
    static void collect(View view, java.util.List<String> texts, String ind) {
        if (view instanceof android.widget.TextView && ((android.widget.TextView) view).getText().length() > 0) System.out.println("V " + ind + view.getClass().getSimpleName() + " " + (view.getId() > 0x7f000000 ? view.getResources().getResourceEntryName(view.getId()) : "") + " vis=" + view.getVisibility() + " " + view.getWidth() + "x" + view.getHeight() + (view instanceof android.widget.TextView ? " '" + ((android.widget.TextView) view).getText() + "'" : ""));
        if (view instanceof android.view.ViewGroup) for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) collect(((android.view.ViewGroup) view).getChildAt(i), texts, ind + " ");
    }
}
