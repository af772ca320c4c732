/*
 * Runs a three-tab screen of consultation lists, each tab a QuickConsultationListFragment for
 * consult type "1", "2" or "3", swapped into one container by selectTab. The fragments list is
 * indexed by tab number and currentTab tracks the tab shown, so a keyboard search goes to that
 * fragment as a keyword and switching tabs clears every keyword. Fragments call back through
 * ConsultListener to set badges on the first two tabs or jump to the second. A toggle sends the
 * message setting to the server, a notice line comes from app notes, and a guide overlay points at
 * the first two tabs.
 */
package com.rendaro.netdoctor.activity;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.badge.view.CountBadgeView;
import com.guide.GuideConfig;
import com.guide.GuideOverlay;
import com.guide.GuideTipBuilder;
import com.rendaro.netdoctor.MyApplication;
import com.rendaro.netdoctor.R;
import com.rendaro.netdoctor.cache.BaseRequest;
import com.rendaro.netdoctor.cache.PathCallback;
import com.rendaro.netdoctor.data.AppNoteService;
import com.rendaro.netdoctor.fragment.QuickConsultationListFragment;
import com.rendaro.netdoctor.helper.AppNoteLoader;
import com.rendaro.netdoctor.util.CommonUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class QuickConsultationActivity extends BaseActivity implements CompoundButton.OnCheckedChangeListener, TextView.OnEditorActionListener, QuickConsultationListFragment.ConsultListener {

    private static final String TAG = QuickConsultationActivity.class.getName();

    private FragmentManager fragmentManager;
    private QuickConsultationListFragment fragment1, fragment2, fragment3;
    /**
     * The order of adds defines tab order: indices 0, 1, 2 hold fragment1, fragment2, fragment3,
     * that is consult types "1", "2", "3".
     */
    private final List<QuickConsultationListFragment> fragments = new ArrayList();
    private ToggleButton settingSwitch;
    private LinearLayout tab1Layout, tab2Layout;
    private View tab1Divider, tab2Divider, tab3Divider;
    private TextView tab1Text, tab2Text, tab3Text;
    private EditText searchEdit;
    private String keyword;
    private CountBadgeView tab1Badge, tab2Badge;
    private TextView noticeText;
    /**
     * -1 means no tab is shown yet, so the first selectTab(0) always runs.
     */
    private int currentTab = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // The layout is set before super.onCreate so that view lookups made during and after it
        // find the inflated views.
        setContentView(R.layout.activity_quickconsultation);

        super.onCreate(savedInstanceState);
        fragmentManager = getSupportFragmentManager();
        if (fragment1 != null) {
            fragmentManager.beginTransaction().remove(fragment1);
        }
        if (fragment2 != null) {
            fragmentManager.beginTransaction().remove(fragment2);
        }
        if (fragment3 != null) {
            fragmentManager.beginTransaction().remove(fragment3);
        }

        // One empty Bundle is shared as the arguments of all three fragments.
        Bundle bundle = new Bundle();

        fragment1 = new QuickConsultationListFragment();
        fragment1.setConsultListener(this);
        fragments.add(fragment1);

        fragment1.setArguments(bundle);

        this.fragment2 = new QuickConsultationListFragment();
        this.fragment2.setConsultListener(this);
        fragments.add(this.fragment2);

        fragment2.setArguments(bundle);

        fragment3 = new QuickConsultationListFragment();
        fragment3.setConsultListener(this);
        fragments.add(fragment3);

        fragment3.setArguments(bundle);

        fragment1.setConsultType("1");
        fragment2.setConsultType("2");
        fragment3.setConsultType("3");

        // selectTab needs fragmentManager, the filled fragments list and the tab views, so it runs
        // only after all are set up.
        selectTab(0);
        loadNoticeText();
        showUserGuide();
    }

    @Override
    protected void initViews() {
        TextView title = (TextView) findViewById(R.id.tv_title_bar_title);
        String ep = this.getIntent().getStringExtra("title");
        // Falls back to the default title when the "title" extra is missing or empty.
        if (TextUtils.isEmpty(ep)) {
            title.setText("快速接诊");
        } else {
            title.setText(ep);
        }

        this.findViewById(R.id.iv_title_bar_left).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                finish();
            }
        });

        tab1Layout = (LinearLayout) findViewById(R.id.ll_fragment_quickconsultation_tab1);
        tab1Layout.setOnClickListener(this);
        tab2Layout = (LinearLayout) findViewById(R.id.ll_fragment_quickconsultation_tab2);
        tab2Layout.setOnClickListener(this);
        findViewById(R.id.ll_fragment_quickconsultation_tab3).setOnClickListener(this);
        tab1Divider = findViewById(R.id.view_fragment_quickconsultation_tab1_divider);
        tab2Divider = findViewById(R.id.view_fragment_quickconsultation_tab2_divider);
        tab3Divider = findViewById(R.id.view_fragment_quickconsultation_tab3_divider);
        tab1Text = (TextView) findViewById(R.id.tv_fragment_quickconsultation_tab1);
        tab2Text = (TextView) findViewById(R.id.tv_fragment_quickconsultation_tab2);
        tab3Text = (TextView) findViewById(R.id.tv_fragment_quickconsultation_tab3);
        // Badges are attached to the first two tab layouts only; the third tab has none.
        tab1Badge = new CountBadgeView(this, tab1Layout);
        tab2Badge = new CountBadgeView(this, tab2Layout);
        noticeText = (TextView) findViewById(R.id.tv_quickconsultation_notice);
        searchEdit = (EditText) findViewById(R.id.et_serach);
        // 3 is EditorInfo.IME_ACTION_SEARCH, the action onEditorAction checks for.
        searchEdit.setImeOptions(3);
        searchEdit.setOnEditorActionListener(this);
        settingSwitch = (ToggleButton) findViewById(R.id.switch_quick_setting);
        settingSwitch.setOnCheckedChangeListener(this);
        ep = getIntent().getStringExtra("isOpenMessage");

        // Any other value, including none, leaves the switch as the layout set it; since the
        // listener is already attached, a change of state here also fires onCheckedChanged and
        // sends the setting to the server.
        if ("0".equals(ep)) {
            this.settingSwitch.setChecked(false);
        } else if ("1".equals(ep)) {
            this.settingSwitch.setChecked(true);
        }
    }

    @Override
    public void updateMyCount(String count) {

        int size = CommonUtil.parseIntSafe(count);
        tab1Badge.hide();
        // A count of zero or less leaves the badge hidden; otherwise it shows the parsed number,
        // so "12" shows 12.
        if (size > 0) {
            tab1Badge.setText(String.valueOf(size));
            tab1Badge.show();
        }
    }

    @Override
    public void updateTotalCount(String count) {

        // Same rule as updateMyCount, applied to the second tab's badge.
        int size = CommonUtil.parseIntSafe(count);
        tab2Badge.hide();
        if (size > 0) {
            tab2Badge.setText(String.valueOf(size));
            tab2Badge.show();
        }
    }

    @Override
    public void onQuickConsultClick() {

        // Jumps to the second tab, the list for consult type "2".
        this.selectTab(1);
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);
        switch (view.getId()) {
            case R.id.ll_fragment_quickconsultation_tab1:
                selectTab(0);
                break;
            case R.id.ll_fragment_quickconsultation_tab2:
                selectTab(1);
                break;
            case R.id.ll_fragment_quickconsultation_tab3:
                selectTab(2);
                break;
        }
    }

    private void selectTab(int index) {

        // Re-selecting the tab already shown does nothing, so a tap on it keeps the search text
        // and keywords.
        if (index != currentTab) {
            currentTab = index;
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            // replace removes whatever fragment the container holds and adds the chosen one.
            transaction.replace(R.id.id_fragment_content1, fragments.get(index));
            transaction.commit();

            searchEdit.setText("");

            // Every fragment's keyword is cleared, not just the new one's, so a search made on one
            // tab doesn't carry over when that tab is shown again.
            for (QuickConsultationListFragment fragment : fragments) {
                fragment.clearKeyword();
            }

            // All dividers are hidden first so only the selected tab's ends visible; the selected
            // tab's text turns green and the other two black.
            tab1Divider.setVisibility(View.INVISIBLE);
            tab2Divider.setVisibility(View.INVISIBLE);
            tab3Divider.setVisibility(View.INVISIBLE);

            switch (index) {
                case 0:
                    tab1Divider.setVisibility(View.VISIBLE);
                    tab1Text.setTextColor(MyApplication.getAppContext().getResources().getColor(R.color.bt_time_color_green));
                    tab2Text.setTextColor(MyApplication.getAppContext().getResources().getColor(R.color.black));
                    tab3Text.setTextColor(MyApplication.getAppContext().getResources().getColor(R.color.black));
                    break;
                case 1:
                    tab2Divider.setVisibility(View.VISIBLE);
                    tab2Text.setTextColor(MyApplication.getAppContext().getResources().getColor(R.color.bt_time_color_green));
                    tab1Text.setTextColor(MyApplication.getAppContext().getResources().getColor(R.color.black));
                    tab3Text.setTextColor(MyApplication.getAppContext().getResources().getColor(R.color.black));
                    break;
                case 2:
                    tab3Divider.setVisibility(View.VISIBLE);
                    tab3Text.setTextColor(MyApplication.getAppContext().getResources().getColor(R.color.bt_time_color_green));
                    tab2Text.setTextColor(MyApplication.getAppContext().getResources().getColor(R.color.black));
                    tab1Text.setTextColor(MyApplication.getAppContext().getResources().getColor(R.color.black));
                    break;
            }
        }
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {

        boolean ac = false;

        // Only the search action is consumed; any other action returns false so default handling
        // runs.
        if (actionId == 3) {
            // The trimmed text, possibly empty, becomes the current tab's keyword; currentTab is
            // at least 0 here because onCreate selects tab 0.
            this.keyword = this.searchEdit.getText().toString().trim();
            this.fragments.get(this.currentTab).setKeyword(this.keyword);
            InputMethodManager imm = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
            if (imm != null) {
                imm.hideSoftInputFromWindow(this.getWindow().getDecorView().getWindowToken(), 0);
            }
            ac = true;
        }

        return ac;
    }

    private void setReceiveMessage(String number) {

        Map<String, String> map = new HashMap<String, String>();
        // isOpen is "1" when the switch is turned on and "0" when turned off.
        map.put("isOpen", number);
        requestApi("/api/doctor/openReceiveGetuiMessage", map, new PathCallback() {
            @Override
            public void onResponse(String response) {
                // The dialog is dismissed on every response before the result is checked; a
                // successful result triggers nothing further.
                dismissDialog();
                if (!new BaseRequest().parseResponse(response).result) {
                    return;
                }

            }
        });
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

        if (isChecked) {
            setReceiveMessage("1");
        } else {
            setReceiveMessage("0");
        }
    }

    private void loadNoticeText() {

        AppNoteLoader.fetchAppNotes(new AppNoteLoader.AppNoteCallback() {
            @Override
            public void onResult(AppNoteService obj) {
                // A null result leaves the notice text as the layout set it.
                if (obj != null) {
                    noticeText.setText((obj.getRapidConsultTopTitleNoticeText()));
                }
            }
        });
    }

    //用户引导页面
    private void showUserGuide() {

        // Runs after initViews, since both steps point at the tab1Layout and tab2Layout views;
        // steps are added in tab order.
        GuideConfig config = new GuideConfig();
        // A zero delay lets the first tip appear without waiting.
        config.setDelay(0L);

        GuideOverlay overlay = new GuideOverlay(this, getLocalClassName());
        overlay.setConfig(config);

        overlay.addItem(new GuideTipBuilder.Builder(this)
                .setTarget(this.tab1Layout)
                .setDismissOnTouch(false)
                .setContentText("查看进行中的患者问诊")
                .setDismissText("我知道啦")
                .build());

        overlay.addItem(new GuideTipBuilder.Builder(this)
                .setTarget(this.tab2Layout)
                .setDismissOnTouch(false)
                .setContentText("接诊台快速接诊")
                .setDismissText("我知道啦")
                .build());

        overlay.start();
    }
}
