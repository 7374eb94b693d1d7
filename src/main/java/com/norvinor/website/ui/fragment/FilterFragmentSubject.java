/*
 * Runs a right-side drawer where the user picks search filters (sort, type, platform, year, price
 * range, category, page) for the hosting SearchSubjectActivity. onCreateView sizes a status-bar
 * spacer and reads the skin and option colors. initViews then finds the views and wires the price
 * shortcuts and drawer events, and bindClickListeners styles and wires each option. Choices are
 * kept in the views themselves: the selected state of option TextViews, plus label TextViews and
 * sortType holding the chosen tags. Confirm reads them back, parses them, calls
 * activity.appTypeCheck and closes the drawer, while reset clears them. setPresenter has to be
 * called before the view is created, because initViews hands the category label to the presenter.
 */
package com.norvinor.website.ui.fragment;

import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TableLayout;
import android.widget.TextView;

import com.norvinor.website.settings.AppPreferences;
import com.norvinor.website.settings.DensityUtils;
import com.norvinor.website.ui.activity.SearchSubjectActivity;
import com.norvinor.website.ui.content.SearchSubjectHelper;
import com.norvinor.website.util.StringUtils;
import com.norvinor.website.util.dialog.UiHelper;
import com.leto.game.fcm.R;

/**
 * 筛选类
 */

public class FilterFragmentSubject extends Fragment
{
    /**
     * Supplied through setPresenter before onCreateView. It receives the category label, is asked
     * to collapse its groups on reset, and is asked to clear its cache in onDestroy.
     */
    private SearchSubjectHelper presenter;
    /**
     * Assigned by casting getActivity() in onCreateView, so hosting this fragment in any other
     * activity throws ClassCastException there.
     */
    private SearchSubjectActivity activity;

    /**
     * Group codes passed to bindFilterGroup; inside the click handler they decide which value a
     * tap writes. A group bound with CLICK_ITEM_PRICE gets styling but no click listener.
     */
    private final static int CLICK_ITEM_SORT = 0;
    private final static int CLICK_ITEM_TYPE = 1;
    private final static int CLICK_ITEM_PLATFORM = 2;
    private final static int CLICK_ITEM_PRICE = 4;
    private final static int CLICK_ITEM_YEAR = 5;

    /**
     * Looked up in the activity's layout rather than in this fragment's view; closing the drawer
     * always targets drawerView.
     */
    private DrawerLayout drawerLayout;
    private FrameLayout drawerView;

    private RelativeLayout backLayout;

    private RelativeLayout categoryLayout;

    /**
     * Containers of option TextViews, possibly nested in rows. Each option's tag carries the value
     * recorded when it is selected.
     */
    private TableLayout sortTable;//排序
    private TableLayout typeTable;//类型
    private TableLayout platformTable;//平台
    private TableLayout ratingTable;
    private TableLayout priceTable;
    private TableLayout yearTable;

    private Button resetButton;
    private Button confirmButton;
    /**
     * Price bounds, filled by the range shortcuts or typed in. Confirm parses each one as an int,
     * and empty text becomes -1.
     */
    private EditText minInput;
    private EditText maxInput;
    private TextView rangeSmall;
    private TextView rangeMedium;
    private TextView rangeLarge;
    /**
     * In bindFilterGroup, themeColor becomes the background of a selected option and selectedColor
     * the background of an unselected one.
     */
    private int themeColor;
    private int selectedColor;

    /*筛选条件*/
    private String sortType = "0";
    /**
     * Label views that hold the tag of the chosen option for their group. Confirm reads their
     * text, so empty text means no choice in that group.
     */
    private TextView typeText;
    private TextView platformText;
    private TextView categoryText;
    private TextView yearText;
    /**
     * Its text is taken as a page number on confirm, pressing the IME search key triggers confirm,
     * and it is emptied whenever the drawer closes.
     */
    private EditText searchInput;

    public void setPresenter(SearchSubjectHelper presenter)
    {
        this.presenter = presenter;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState)
    {
        activity = (SearchSubjectActivity) getActivity();
        // The status bar height is looked up by name in the android package. If the lookup fails
        // the id is 0, height stays 0 and the spacer collapses.
        int resourceId = getResources().getIdentifier("status_bar_height",
                "dimen", "android");
        int height = 0;
        if (resourceId > 0) {
            height = getResources().getDimensionPixelSize(resourceId);
        }
        View view = inflater.inflate(R.layout.fragment_filter2, null);
        RelativeLayout statusBarPlaceholder = view.findViewById(R.id.statusBarPlaceholder);
        if(statusBarPlaceholder!=null) {
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) statusBarPlaceholder.getLayoutParams();
            params.height = height;
            statusBarPlaceholder.setLayoutParams(params);
        }
        // Both colors must be read before initViews and bindClickListeners, because
        // bindFilterGroup builds option backgrounds from them.
        themeColor = AppPreferences.getSkinColorValue();
        selectedColor = activity.getResources().getColor(R.color.deafult_select);
        // initViews has to run first: bindClickListeners uses the views it assigns, and would hit
        // null fields otherwise.
        initViews(view);
        bindClickListeners();
        return view;
    }

    @Override
    public void onDestroy()
    {
        // The null check lets the fragment be destroyed even if setPresenter was never called.
        if (presenter != null)
        {
            presenter.clearCache();
        }
        super.onDestroy();
    }

    /**
     * Walks the tree recursively, descending into rows. It only changes TextViews that are
     * currently selected, so passing false deselects every selected one at any depth. Button and
     * EditText are TextView subclasses, so they are touched too.
     */
    private void setChildrenSelected(ViewGroup viewGroup, boolean isSelected)
    {
        if (viewGroup == null)
        {
            return;
        }

        int childCount = viewGroup.getChildCount();
        for (int i = 0; i < childCount; i++)
        {
            View childView = viewGroup.getChildAt(i);
            if (childView instanceof TextView)
            {
                TextView textView = (TextView) childView;
                if (textView.isSelected())
                {
                    textView.setSelected(isSelected);
                }
            }
            else if (childView instanceof ViewGroup)
            {
                setChildrenSelected((ViewGroup) childView, isSelected);
            }
        }
    }

    private void initViews(View rootView)
    {
        // Taken from the activity, so the fragment must live in an activity whose layout contains
        // these ids.
        drawerLayout=  getActivity().findViewById(R.id.draw_layout);
        drawerView = getActivity().findViewById(R.id.ll_right);
        RelativeLayout priceLayout = rootView.findViewById(R.id.rl_price);
        categoryLayout = rootView.findViewById(R.id.rl_type);
        backLayout = rootView.findViewById(R.id.iv_back);
        searchInput= rootView.findViewById(R.id.search_edit);
        // The search background is the skin color moved in HSV: saturation up 0.1 and value down
        // 0.1, e.g. s=0.5, v=0.9 becomes 0.6, 0.8. The result is drawn as a rounded shape with a
        // 40px radius.
        float[] hsv = new float[3]; // hue, saturation, value
        // 获取当前颜色值并转换为HSV
        Color.colorToHSV(AppPreferences.getSkinColorValue(), hsv);
        hsv[1] +=0.1f; // 提高饱和度
        hsv[2] -=0.1f; // 降低亮度
        GradientDrawable drawable1 = createRoundedDrawable(Color.HSVToColor(hsv), 40);
        searchInput.setBackground(drawable1);

        sortTable = rootView.findViewById(R.id.sort_table);
        typeTable = rootView.findViewById(R.id.service_table);
        platformTable = rootView.findViewById(R.id.platform_table);
        ratingTable = rootView.findViewById(R.id.rating_table);
        priceTable = rootView.findViewById(R.id.price_table);
        yearTable = rootView.findViewById(R.id.year_table);

        resetButton = rootView.findViewById(R.id.btn_reset);
        confirmButton = rootView.findViewById(R.id.btn_confirm);

        // Looked up inside the price block rather than the whole root.
        minInput = priceLayout.findViewById(R.id.et_min_input);
        maxInput = priceLayout.findViewById(R.id.et_max_input);

        rangeSmall = rootView.findViewById(R.id.tv_range_small);
        rangeMedium = rootView.findViewById(R.id.tv_range_mid);
        rangeLarge = rootView.findViewById(R.id.tv_range_large);

        // The three range chips act as one toggle group. Tapping the selected chip clears it and
        // empties both bounds. Tapping another chip selects it alone and fills its bounds: small
        // 0–200, medium 200–500, large 500 with no upper bound.
        rangeSmall.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                if (rangeSmall.isSelected())
                {
                    rangeSmall.setSelected(false);
                    minInput.setText("");
                    maxInput.setText("");
                }
                else
                {
                    rangeSmall.setSelected(true);
                    rangeMedium.setSelected(false);
                    rangeLarge.setSelected(false);
                    minInput.setText("0");
                    maxInput.setText("200");
                }
            }
        });

        rangeMedium.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                if (rangeMedium.isSelected())
                {
                    rangeMedium.setSelected(false);
                    minInput.setText("");
                    maxInput.setText("");
                }
                else
                {
                    rangeSmall.setSelected(false);
                    rangeMedium.setSelected(true);
                    rangeLarge.setSelected(false);
                    minInput.setText("200");
                    maxInput.setText("500");
                }
            }
        });

        rangeLarge.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                if (rangeLarge.isSelected())
                {
                    rangeLarge.setSelected(false);
                    minInput.setText("");
                    maxInput.setText("");
                }
                else
                {
                    rangeSmall.setSelected(false);
                    rangeMedium.setSelected(false);
                    rangeLarge.setSelected(true);
                    minInput.setText("500");
                    // An empty max turns into -1 at confirm, so this range has no upper limit.
                    maxInput.setText("");
                }
            }
        });

        // Found inside their own tables, so each table's layout must contain its label id.
        typeText = typeTable.findViewById(R.id.tv_type);
        platformText = platformTable.findViewById(R.id.tv_platform);
        categoryText=categoryLayout.findViewById(R.id.tv_category);
        yearText = yearTable.findViewById(R.id.tv_year);

        // This needs the presenter already set; otherwise it throws a NullPointerException.
        presenter.setFilterLabel(categoryText);

        // Only the search action is consumed, and it reuses confirm's click path. Other actions
        // return false so default editor handling continues.
        searchInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {

            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if(actionId == EditorInfo.IME_ACTION_SEARCH){
                    confirmButton.performClick();
                    return true;
                }
                return false;
            }
        });
        // Only closing matters. It hides the keyboard and empties the search field, so a typed
        // page number does not carry over to the next opening.
        drawerLayout.addDrawerListener(new DrawerLayout.DrawerListener() {
            @Override
            public void onDrawerSlide(@NonNull View drawerView, float slideOffset) {

            }

            @Override
            public void onDrawerOpened(@NonNull View drawerView) {

            }

            @Override
            public void onDrawerClosed(@NonNull View drawerView) {
                UiHelper.hideSoftInput(activity,drawerView);
                if(searchInput!=null)
                {
                    searchInput.setText("");
                }
            }

            @Override
            public void onDrawerStateChanged(int newState) {

            }
        });
    }

    /**
     * Deselects every option in all six tables and re-enables type and platform options. It then
     * blanks the stored values and price bounds and collapses the presenter's groups. The search
     * field is not touched here.
     */
    private void resetFilters()
    {
        setChildrenSelected(sortTable, false);
        setChildrenSelected(typeTable, false);
        setChildrenSelected(platformTable, false);
        setChildrenSelected(ratingTable, false);
        setChildrenSelected(priceTable, false);
        setChildrenSelected(yearTable, false);
        setChildrenEnabled(typeTable, true);
        setChildrenEnabled(platformTable, true);

        sortType = "0";
        minInput.setText("");
        maxInput.setText("");
        typeText.setText("");
        platformText.setText("");
        categoryText.setText("");
        yearText.setText("");
        //关闭多级
        presenter.collapseAllGroups();
    }

    /**
     * Shared by back, reset and confirm, and dispatched on the clicked view's id.
     */
    private final View.OnClickListener clickListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            int viewId = v.getId();
            if(viewId== R.id.iv_back)
            {
                drawerLayout.closeDrawer(drawerView);
            }
            else if (viewId == R.id.btn_reset)
            {
                resetFilters();
            }
            else if (viewId == R.id.btn_confirm)
            {
                int sort = 0;

                try
                {
                    // sortType holds an option tag, e.g. "2" gives sort 2. A tag that isn't an
                    // integer leaves 0.
                    sort = Integer.parseInt(sortType);
                }
                catch (Exception e)
                {
                    // 无法解析时保持默认排序
                }
                String type = typeText.getText().toString();
                String platform = platformText.getText().toString();
                String price_min = minInput.getText().toString();
                String price_max = maxInput.getText().toString();
                // Reads the same category label view again through categoryLayout.
                String category = ((TextView) categoryLayout.findViewById(R.id.tv_category)).getText().toString();
                String year = yearText.getText().toString();
                String top_cId = "";
                String sub_cId = "";
                // Category text of the form "A_B" gives top_cId "A" and sub_cId "B". Any other
                // split count, such as "A" or "A_B_C", leaves both empty.
                if (!StringUtils.isEmpty(category))
                {
                    String[] categorys = category.split("_");
                    if (categorys != null && categorys.length == 2)
                    {
                        top_cId = categorys[0];
                        sub_cId = categorys[1];
                    }
                }

                // Empty bounds become -1. The small chip gives min 0 and max 200, and the large
                // chip gives 500 and -1.
                int min = StringUtils.isEmpty(price_min) ? -1 : Integer.parseInt(price_min);
                int max = StringUtils.isEmpty(price_max) ? -1 : Integer.parseInt(price_max);

                // The page defaults to 1. Search text "3" gives page 3, while "abc" fails to parse
                // and keeps 1.
                int page = 1;
                if(searchInput!=null&&searchInput.getText()!=null)
                {
                    String query=searchInput.getText().toString();
                    if(!StringUtils.isEmpty(query))
                    {
                        try
                        {
                            page = Integer.parseInt(query,10);
                        }
                        catch (NumberFormatException e)
                        {
                            // 非数字输入时保持第一页
                        }
                    }
                }

                activity.appTypeCheck(sort, type, min, max, platform, year, top_cId, sub_cId, page);
                drawerLayout.closeDrawer(drawerView);
            }
        }
    };

    private void bindClickListeners()
    {
        // Price and rating tables are not passed to bindFilterGroup, so their items get neither
        // the state background nor a listener from this class.
        backLayout.setOnClickListener(clickListener);
        resetButton.setOnClickListener(clickListener);
        confirmButton.setOnClickListener(clickListener);
        bindFilterGroup(sortTable, CLICK_ITEM_SORT);
        bindFilterGroup(typeTable, CLICK_ITEM_TYPE);
        bindFilterGroup(platformTable, CLICK_ITEM_PLATFORM);
        bindFilterGroup(yearTable, CLICK_ITEM_YEAR);
    }

    /**
     * The StateListDrawable shows stateColor when the view is selected and normalColor otherwise,
     * both with 5dp rounded corners. It is applied only on API 16+, where setBackground exists;
     * older devices keep the existing background.
     */
    private void setItemBackground(int normalColor,int stateColor,View view)
    {
        GradientDrawable normal=createRoundedDrawable(normalColor, DensityUtils.dpToPx(activity, 5));
        GradientDrawable selected=createRoundedDrawable(stateColor, DensityUtils.dpToPx(activity, 5));
        StateListDrawable drawable=new StateListDrawable();
        drawable.addState(new int[]{android.R.attr.state_selected}, selected);
        drawable.addState(new int[]{-android.R.attr.state_selected}, normal);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            view.setBackground(drawable);
        }

    }

    /**
     * The radius is in pixels: callers pass 40 directly or convert 5dp first.
     */
    private static GradientDrawable createRoundedDrawable(int color, float radius)
    {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setColor(color);
        drawable.setCornerRadius(radius);
        return drawable;
    }

    /**
     * Unlike setChildrenSelected, this sets every TextView found at any depth, whatever its
     * current state.
     */
    private void setChildrenEnabled(ViewGroup viewGroup, boolean enabled)
    {
        if (viewGroup == null)
        {
            return;
        }
        int childCount = viewGroup.getChildCount();
        for (int i = 0; i < childCount; i++)
        {
            View childView = viewGroup.getChildAt(i);
            if (childView instanceof TextView)
            {
                TextView textView = (TextView) childView;
                textView.setEnabled(enabled);
            }
            else if (childView instanceof ViewGroup)
            {
                setChildrenEnabled((ViewGroup) childView, enabled);
            }
        }
    }

    /**
     * Recursively styles each option TextView with the selected/unselected background, centers its
     * text and, unless the group is price, attaches a toggle listener. The listener's type and
     * parent come from this call, so nested rows keep their group.
     */
    private void bindFilterGroup(ViewGroup parent, int type)
    {
        if (parent == null)
        {
            return;
        }
        int childCount = parent.getChildCount();
        for (int i = 0; i < childCount; i++)
        {
            View childView = parent.getChildAt(i);
            if (childView instanceof TextView)
            {
                final TextView textView = (TextView) childView;
                setItemBackground(selectedColor,themeColor,textView);
                textView.setGravity(Gravity.CENTER);
                if (type != CLICK_ITEM_PRICE)
                {
                    textView.setOnClickListener(new View.OnClickListener()
                    {
                        @Override
                        public void onClick(View view)
                        {
                            // Tapping the chosen option again deselects it and resets that group's
                            // value: sort back to "0", labels to empty.
                            if (textView.isSelected())
                            {
                                textView.setSelected(false);
                                if (type == CLICK_ITEM_SORT)
                                {
                                    sortType = "0";
                                }

                                if (type == CLICK_ITEM_TYPE)
                                {
                                    typeText.setText("");
                                }

                                if (type == CLICK_ITEM_PLATFORM)
                                {
                                    platformText.setText("");
                                }

                                if (type == CLICK_ITEM_YEAR)
                                {
                                    yearText.setText("");
                                }
                            }
                            else
                            {
                                // A new pick clears every item in the whole table of its group,
                                // across all rows, before marking itself selected.
                                ViewGroup group = type == CLICK_ITEM_SORT ? sortTable
                                        : type == CLICK_ITEM_TYPE ? typeTable
                                        : type == CLICK_ITEM_PLATFORM ? platformTable
                                        : type == CLICK_ITEM_YEAR ? yearTable : parent;
                                setChildrenSelected(group, false);
                                textView.setSelected(true);
                                // Each option needs a tag: the tag, not the visible text, becomes
                                // the value, and a missing tag throws here. For example, a sort
                                // option tagged "2" sets sortType to "2".
                                String text=textView.getTag().toString();
                                if (type == CLICK_ITEM_SORT)
                                {
                                    sortType = text;
                                }

                                if (type == CLICK_ITEM_TYPE)
                                {
                                    typeText.setText(text);
                                }

                                if (type == CLICK_ITEM_PLATFORM)
                                {
                                    platformText.setText(textView.getTag().toString());
                                }

                                if (type == CLICK_ITEM_YEAR)
                                {
                                    yearText.setText(textView.getTag().toString());
                                }
                            }
                        }
                    });
                }
            }
            else if (childView instanceof ViewGroup)
            {
                // Rows and other nested containers are searched with the same group code.
                bindFilterGroup((ViewGroup) childView, type);
            }
        }
    }
}
