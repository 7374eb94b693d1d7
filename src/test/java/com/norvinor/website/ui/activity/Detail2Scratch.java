package com.norvinor.website.ui.activity;

import android.content.Intent;
import com.norvinor.website.data.entity.AppEntity;
import com.norvinor.website.data.entity.CompanyEntity;
import com.norvinor.website.testing.StubServerRule;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class Detail2Scratch {
    @Rule public StubServerRule server = new StubServerRule();

    private void run(Class<? extends android.app.Activity> c, Intent i) {
        try {
            Robolectric.buildActivity(c, i).setup().get();
            StubServerRule.await(() -> false == true ? true : false);
            System.out.println("OK " + c.getSimpleName());
        } catch (Throwable t) {
            System.out.println("FAIL " + c.getSimpleName() + " " + t);
            t.printStackTrace(System.out);
        }
    }
    private Intent in(Class<?> c) { return new Intent(RuntimeEnvironment.getApplication(), c); }

    @Test public void cp() { run(CpDetailActivity.class, in(CpDetailActivity.class).putExtra("EXTRA_CPID", 1L)); }
    @Test public void company() {
        CompanyEntity e = new CompanyEntity(); e.setCompanyIdString("1"); e.setCompanyName("x");
        run(CompanyDetailActivity.class, in(CompanyDetailActivity.class).putExtra("intent.param.company.index.name", 0).putExtra("intent.param.company.name", e)); }
    @Test public void dt() { AppEntity a = new AppEntity(); a.setAppId(1); a.setNetDisk("网盘#https://pan.example/s/1");
        run(DTCheckActivity.class, in(DTCheckActivity.class).putExtra("extra_app", a)); }
    @Test public void dtype() { AppEntity a = new AppEntity(); a.setAppId(1);
        run(DownloadTypeActivity.class, in(DownloadTypeActivity.class).putExtra("extra_app", a).putExtra("extra_url", "https://pan.example/s/1")); }
    @Test public void google() { run(GoogleActivity.class, in(GoogleActivity.class)); }
    @Test public void download() { run(DownloadActivity.class, in(DownloadActivity.class)); }
    @Test public void images() { run(ImagesActivity.class, in(ImagesActivity.class)); }
}
