/*
 * Shows a two-column picker, with provinces on the left and the cities of the selected province on
 * the right, loaded once from the area API. The from extra picks one of two modes. For 3001, 3002
 * and 2009 the screen returns the chosen Area, or an all-areas entry, to its caller. For other
 * values, tapping a city opens a hospital list and a search icon opens hospital search. A Hospital
 * returned by either child screen is passed straight back as this screen's result. The city list
 * is refilled in place and redrawn through a Handler message.
 */
package com.rendaro.netdoctor.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.rendaro.netdoctor.MyApplication;
import com.rendaro.netdoctor.R;
import com.rendaro.netdoctor.adapter.HdlChildAdapter;
import com.rendaro.netdoctor.adapter.HdlGroupAdapter;
import com.rendaro.netdoctor.data.Area;
import com.rendaro.netdoctor.data.Hospital;

import java.util.ArrayList;
import java.util.List;

/**
 * 区域列表
 *
 * @see BaseActivity
 */
public class AreaListActivity extends BaseActivity
{

    private static final String logTag = AreaListActivity.class.getName();

    /**
     * Replaced wholesale by each area response; each entry carries its own city list, returned by
     * getList.
     */
    List<Area> provinces = new ArrayList<Area>();

    /**
     * One list object is reused for the right column; selectProvince clears and refills it rather
     * than replacing it.
     */
    List<Area> cities = new ArrayList<Area>();

    ListView provinceListView = null;

    ListView cityListView = null;

    HdlGroupAdapter provinceAdapter = null;

    HdlChildAdapter cityAdapter = null;

    private int fromType;

    private ImageView searchIcon;

    private TextView allAreaView;

    @Override
    protected void initViews()
    {
        // Read before the title bar is set up, since every branch below depends on it.
        fromType = getIntent().getIntExtra("from", 0);
        if (fromType == 3002
                || fromType == 3001
                || fromType == 2009) {
            showTitle("选择地区");
            this.allAreaView = (TextView) findViewById(R.id.tv_title_bar_right);
            allAreaView.setVisibility(View.VISIBLE);
            allAreaView.setText("全部地区");
            allAreaView.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    // A synthetic entry built here, not taken from the server list, returned when
                    // the user picks all areas.
                    Area area = new Area();
                    area.setId("");
                    area.setName("地区");
                    returnArea(area);
                }
            });
        }
        else {
            showTitle("选择区域");
            this.searchIcon = (ImageView) findViewById(R.id.iv_title_bar_right);
            searchIcon.setImageResource(R.drawable.ico_sousuo);
            searchIcon.setVisibility(View.VISIBLE);
            searchIcon.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    Intent intent = new Intent(MyApplication.getAppContext(),
                            SearchHospitalListActivity.class);
                    intent.putExtra("from", fromType);
                    // Only for 3003 is the caller's hospitalIds extra passed on to the next
                    // screen.
                    if (fromType == 3003) {
                        intent.putExtra("hospitalIds",
                                getIntent().getStringExtra("hospitalIds"));
                    }
                    // Request code 0 is not checked later; onActivityResult reacts to any
                    // RESULT_OK that carries a Hospital.
                    startActivityForResult(intent, 0);
                }
            });
        }
        findViewById(R.id.iv_title_bar_left).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        finish();
                    }
                });
        provinceListView = (ListView) findViewById(R.id.lv_hdl_left);
        cityListView = (ListView) findViewById(R.id.lv_hdl_right);
        provinceAdapter = new HdlGroupAdapter<Area>(this, provinces);
        provinceListView.setAdapter(provinceAdapter);
        cityAdapter = new HdlChildAdapter<Area>(this, cities);
        cityListView.setAdapter(cityAdapter);
        provinceListView.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id)
            {
                // The highlighted row is set before the right column is refilled.
                provinceAdapter.setSelectedIndex(position);
                selectProvince(position);
            }
        });
        cityListView.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id)
            {
                // Same mode check as in initViews: picker modes return the city, while other modes
                // open that city's hospitals.
                if (fromType == 3002
                        || fromType == 3001
                        || fromType == 2009) {
                    Area area = cities.get(position);
                    returnArea(area);
                }
                else {
                    Area area = cities.get(position);
                    openHospitalList(area);
                }
            }
        });
    }

    @Override
    public void showTitle(String title)
    {
        // A title extra from the caller wins over the default passed in by initViews.
        Intent intent = getIntent();

        String titleFromParent = intent.getStringExtra("title");

        if (!TextUtils.isEmpty(titleFromParent)) {
            title = titleFromParent;
        }
        super.showTitle(title);
    }

    private void openHospitalList(Area area)
    {
        Intent intent = new Intent(this, HospitalListActivity.class);
        intent.putExtra("from", fromType);
        if (fromType == 3003) {
            intent.putExtra("hospitalIds",
                    getIntent().getStringExtra("hospitalIds"));
        }
        // A null area leaves the data extra unset.
        if(area != null) {
            intent.putExtra("data", area);
        }
        startActivityForResult(intent, 0);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        setContentView(R.layout.horizontal_double_listview);
        super.onCreate(savedInstanceState);
        // The request is sent after super.onCreate, so the adapters built in initViews already
        // exist when onResponse uses them.
        loadAreas();
    }

    private void returnArea(Area area)
    {
        Intent intent = new Intent();
        intent.putExtra("data", area);
        setResult(RESULT_OK, intent);
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            // Only a non-null Hospital is relayed; RESULT_OK without one keeps this screen open.
            Hospital hospital = (Hospital) data.getSerializableExtra("data");
            if (hospital != null) {
                Intent intent = new Intent();
                intent.putExtra("data", hospital);
                setResult(RESULT_OK, intent);
                finish();
            }
        }
    }

    private void loadAreas()
    {
        // The request has no parameters and reports back to this activity's onResponse.
        this.requestApi("/api/doctor_retinue/getArea", null, this);
    }

    @Override
    public void onPause()
    {
        super.onPause();

    }

    @Override
    public void onResponse(String jsonStr)
    {
        // The base class handles the reply first and sets requestSucceeded and responseData, which
        // are used below.
        super.onResponse(jsonStr);
        dismissDialog();
        if (requestSucceeded) {
            if (this.responseData != null) {
                // If responseData is null, the previous province list is kept and shown again.
                provinces = new Gson().fromJson(responseData,
                        new TypeToken<List<Area>>() {
                        }.getType());
            }

            provinceAdapter.setItems(provinces);
            // The first province is marked selected and, when the list is not empty, its cities
            // are loaded, so the right column starts filled after a good response.
            provinceAdapter.setSelectedIndex(0);
            if (provinces != null && !provinces.isEmpty()) {
                selectProvince(0);
            }
            provinceAdapter.notifyDataSetChanged();
        }
    }

    private void selectProvince(int position)
    {
        cities.clear();
        // Example: tapping the third province copies provinces.get(2).getList() into cities.
        cities.addAll(provinces.get(position).getList());
        // The adapters are refreshed from a Handler message instead of directly, so the redraw
        // runs on the Handler's looper after this call returns.
        Message msg = refreshHandler.obtainMessage();
        refreshHandler.sendMessage(msg);
        dismissDialog();
    }

    /**
     * Created in a field initializer, so it binds to the looper of the thread that constructs the
     * activity.
     */
    Handler refreshHandler = new Handler()
    {
        @Override
        public void handleMessage(Message msg)
        {
            cityAdapter.setItems(cities);
            provinceAdapter.notifyDataSetChanged();
            cityAdapter.notifyDataSetChanged();
        }
    };
}
