package com.norvinor.website.ui.activity;

import com.norvinor.website.R;
import com.norvinor.website.testing.StubServerRule;
import com.norvinor.website.ui.fragment.MainTypeTagFragment;

public class NewHomeActivityTestAccess {
    static android.view.View categories(NewHomeActivity home) {
        home.findViewById(R.id.alpha_category_widgets).performClick();
        StubServerRule.await(() -> NewHomeActivityTest.fragment(home.getSupportFragmentManager(), MainTypeTagFragment.class) != null
                && NewHomeActivityTest.find(NewHomeActivityTest.fragment(home.getSupportFragmentManager(), MainTypeTagFragment.class).getView(), "动作") != null);
        return NewHomeActivityTest.fragment(home.getSupportFragmentManager(), MainTypeTagFragment.class).getView();
    }
}
