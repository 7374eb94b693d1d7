package com.norvinor.website.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;

import com.norvinor.website.R;
import com.norvinor.website.testing.StubServerRule;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** A game with a rebate offer: its detail's rebate button opens the form the server's settings ask for. */
@RunWith(RobolectricTestRunner.class)
public class RebateFormTest {

    @Rule
    public StubServerRule server = new StubServerRule();

    @Test
    public void theRebateFormAsksForTheRoleIdWhenTheGameNeedsIt() {
        AppDetailXuanTingActivity detail = AppDetailXuanTingActivityTest.open(4, "王城争霸");
        View rebate = detail.findViewById(R.id.rebate_btn);
        assertEquals(View.VISIBLE, rebate.getVisibility());
        rebate.performClick();
        assertTrue("the form shows", StubServerRule.await(() -> ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().isShowing()));
        Dialog form = ShadowDialog.getLatestDialog();
        assertEquals("the role id row shows", View.VISIBLE, form.getWindow().findViewById(R.id.id_input_layout).getVisibility());
    }
}
