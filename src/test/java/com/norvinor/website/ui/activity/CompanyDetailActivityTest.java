package com.norvinor.website.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.TextView;

import com.norvinor.website.R;
import com.norvinor.website.data.database.FavoriteDao;
import com.norvinor.website.data.entity.CompanyEntity;
import com.norvinor.website.settings.AppPreferences;
import com.norvinor.website.testing.StubServerRule;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CompanyDetailActivityTest {

    @Rule
    public StubServerRule server = new StubServerRule();

    @Test
    public void followingAStudioIsStoredAndShown() {
        AppPreferences.setUserIdentifier("10001");
        // the categories tab's studio row (MainTypeCompanyFragment), as Info/CpList.aspx lists it
        CompanyEntity company = new CompanyEntity();
        company.setCompanyIdString("1");
        company.setCompanyName("星海工作室");
        company.setCompanyFollowerCountString("0");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CompanyDetailActivity.class)
                .putExtra("intent.param.company.index.name", 0)
                .putExtra("intent.param.company.name", company);
        CompanyDetailActivity activity = Robolectric.buildActivity(CompanyDetailActivity.class, intent).setup().get();
        assertEquals("星海工作室", ((TextView) activity.findViewById(R.id.nameView)).getText().toString());
        TextView follow = activity.findViewById(R.id.buttonView);
        assertEquals("关注", follow.getText().toString());

        follow.performClick();
        // the app keeps the follow once the server has taken it
        assertTrue(StubServerRule.await(() -> FavoriteDao.isFavorite(1, 2)));
        assertEquals("2", server.store().find("follows", "AppId", "1").getString("fType"));
        // coming back to the studio's page, it reads as followed
        CompanyDetailActivity again = Robolectric.buildActivity(CompanyDetailActivity.class, intent).setup().get();
        assertEquals("已关注", ((TextView) again.findViewById(R.id.buttonView)).getText().toString());
    }
}
