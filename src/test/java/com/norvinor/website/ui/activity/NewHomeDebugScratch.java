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
        android.support.v7.widget.RecyclerView rv = NewHomeActivityTest.fragment(home.getSupportFragmentManager(), com.norvinor.website.ui.fragment.HomeFragment.class).getView().findViewById(com.norvinor.website.R.id.recyclerView);
        for (int p = 0; p < rv.getAdapter().getItemCount(); p++) {
            rv.scrollToPosition(p);
            for (int i = 0; i < 5; i++) { shadowOf(Looper.getMainLooper()).idle(); Thread.sleep(100); }
        }
        java.util.List<String> texts = new java.util.ArrayList<>();
        System.out.println("COUNT " + rv.getAdapter().getItemCount());
        collect(rv, texts, "");
        // emu tab scrolled
        home.findViewById(com.norvinor.website.R.id.home_try_game).performClick();
        for (int i = 0; i < 20; i++) { shadowOf(Looper.getMainLooper()).idle(); Thread.sleep(100); }
        android.support.v7.widget.RecyclerView erv = NewHomeActivityTest.fragment(home.getSupportFragmentManager(), com.norvinor.website.main.ui.HomeEmuGameListContentFragment.class).getView().findViewById(com.norvinor.website.R.id.recyclerView);
        for (int p = 0; p < erv.getAdapter().getItemCount(); p++) {
            erv.scrollToPosition(p);
            for (int i = 0; i < 5; i++) { shadowOf(Looper.getMainLooper()).idle(); Thread.sleep(100); }
        }
        System.out.println("ECOUNT " + erv.getAdapter().getItemCount());
        collect(erv, texts, "");
    }
    static void collect(View view, java.util.List<String> texts, String ind) {
        if (view instanceof android.widget.TextView && ((android.widget.TextView) view).getText().length() > 0) System.out.println("V " + ind + view.getClass().getSimpleName() + " " + (view.getId() > 0x7f000000 ? view.getResources().getResourceEntryName(view.getId()) : "") + " vis=" + view.getVisibility() + " " + view.getWidth() + "x" + view.getHeight() + (view instanceof android.widget.TextView ? " '" + ((android.widget.TextView) view).getText() + "'" : ""));
        if (view instanceof android.view.ViewGroup) for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) collect(((android.view.ViewGroup) view).getChildAt(i), texts, ind + " ");
    }
}
