/*
 * Drives two doctor-side flows through Robolectric against the test server: the membership
 * promotion path from the home screen's spread tile through the type list and product list to one
 * product's shareable page, and the e-prescription deal list, which the test opens on its own.
 * Each hop clicks a view, takes the Intent that click started with started(...), and builds the
 * next screen from that Intent with open(...), so every screen sees the extras a real navigation
 * would pass. Both tests log in first, and the drug page URL carries the session that login
 * creates.
 */
package com.rendaro.netdoctor.activity;

import static com.rendaro.netdoctor.activity.IncomeTest.tap;
import static com.rendaro.netdoctor.activity.RetinueTest.started;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;

import com.rendaro.netdoctor.AppTestBase;
import com.rendaro.netdoctor.R;
import com.rendaro.netdoctor.view.webview.HJWebView;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

/** Jobs K5 (membership promotion) and K6 (e-prescriptions, a screen nothing starts). */
public class VipSpreadTest extends AppTestBase {

    @Test
    public void homeOpensThePromotionTypesTheirProductsAndAProductPageToShare() {
        loginAs(DOCTOR_MOBILE);
        // The home screen needs no extras, so an empty Intent is enough.
        DoctorHomeActivity home = IncomeTest.home(new Intent());
        assertEquals("会员推广", text(home, R.id.tv_vip_spread));
        home.findViewById(R.id.layout_doctor_home_spread).performClick();
        // The title check shows the type list was built from the Intent the spread tile started.
        VipSpreadTypeActivity types = open(VipSpreadTypeActivity.class, started(VipSpreadTypeActivity.class));
        assertEquals("会员推广", text(types, R.id.tv_title_bar_title));

        // Types are picked by their label, so the check does not depend on their order in the
        // list.
        tap(list(types, R.id.lv_vip_spread_type_list), "推荐药品");
        VipSpreadDrugDetailActivity drugs = open(VipSpreadDrugDetailActivity.class, started(VipSpreadDrugDetailActivity.class));
        WebView drugPage = ((HJWebView) drugs.findViewById(R.id.wm_spread_drug)).getRealWebview();
        // Only the prefix is compared, because the value after sessionId= comes from the login.
        assertTrue(shadowOf(drugPage).getLastLoadedUrl().startsWith("https://www.example.com/spread/drugs?sessionId="));

        // The type list is still usable after it started the drug page, so the second type is
        // tapped on the same screen.
        tap(list(types, R.id.lv_vip_spread_type_list), "会员服务包");
        Intent toProducts = started(VipSpreadActivity.class);
        // The product list gets its page address through the tuiGuangUrl extra.
        assertEquals("https://www.example.com/promotion", toProducts.getStringExtra("tuiGuangUrl"));
        VipSpreadActivity products = open(VipSpreadActivity.class, toProducts);
        View annual = row(products, R.id.lv_vip_spread_list, "高血压管理年卡");
        assertEquals("399.00元", text(annual, R.id.tv_vipmall_old_money));
        // The annual card shows both its old price and the marker for several specs.
        assertEquals(View.VISIBLE, annual.findViewById(R.id.tv_vipmall_various_spec).getVisibility());
        View glucose = row(products, R.id.lv_vip_spread_list, "血糖监测服务包");
        // INVISIBLE rather than GONE: this product's old-price view keeps its space but shows
        // nothing.
        assertEquals(View.INVISIBLE, glucose.findViewById(R.id.tv_vipmall_old_money).getVisibility());
        annual.findViewById(R.id.iv_vipmall_commission).performClick();
        // The commission icon opens an alert whose title carries the rate.
        assertEquals("每售出一份可得佣金10%", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());

        tap(list(products, R.id.lv_vip_spread_list), "高血压管理年卡");
        Intent toProduct = started(VipSpreadDetailActivity.class);
        assertEquals("p1", toProduct.getStringExtra("productId"));
        assertEquals("https://www.example.com/spread/product/p1", toProduct.getStringExtra("url"));
        VipSpreadDetailActivity product = open(VipSpreadDetailActivity.class, toProduct);
        WebView page = ((HJWebView) product.findViewById(R.id.wv_vipspread_webview)).getRealWebview();
        assertTrue(shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page,
                "sjkb://share?shareTitle=年卡&shareUrl=https://www.example.com/s/p1&summary=全年随访&productImage=https://www.example.com/p1.png"));
        AlertDialog share = shownDialog();
        assertEquals("分享", shadowOf(share).getTitle().toString());
    }

    @Test
    public void eprescriptionsListEveryPatientsDealsOrOneCardsAndOpenADealsPage() {
        loginAs(DOCTOR_MOBILE);
        // Nothing starts this screen, so it is built directly with an empty Intent.
        NetDealListActivity deals = open(NetDealListActivity.class, new Intent());
        // The first load lists 李强's deal.
        row(deals, R.id.lv_netdeal_list, "李强");
        // The count taken before filtering lets posted(..., before) return the filtered request
        // instead of the first load.
        int before = posts("/api/net_deal/getNetDealList");
        deals.findViewById(R.id.btn_title_bar_right).performClick();
        AlertDialog cards = shownDialog();
        // Item 1 is the second card. Its number goes out as clinicCardNum, and the patient's name
        // replaces the title-bar button text.
        shadowOf(cards).clickOnItem(1);
        assertEquals("JZK001", posted("/api/net_deal/getNetDealList", before).params.get("clinicCardNum"));
        assertEquals("王芳", text(deals, R.id.btn_title_bar_right));
        // Waits for the filtered reply to refill the list with two deals.
        idleUntil(() -> list(deals, R.id.lv_netdeal_list).getAdapter().getCount() == 2);

        tap(list(deals, R.id.lv_netdeal_list), "王芳");
        Intent page = started(WebViewActivity.class);
        // The deal page is opened with the from value 1004 and the deal's id.
        assertEquals(1004, page.getIntExtra("from", 0));
        assertEquals("n1", page.getStringExtra("id"));
    }
}
