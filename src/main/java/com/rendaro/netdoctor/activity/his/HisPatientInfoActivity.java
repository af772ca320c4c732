/*
 * Shows one hospital visit's patient name, age and sex above a two-column grid of record
 * categories, and each tile opens a list screen for that visit. initViews reads the visit from the
 * intent, sets up the grid with a full-width header row, and binds an adapter to patientList.
 * Every onResume sends the visit fields to the patient-info endpoint. onResponse fills the three
 * text views and replaces patientList's contents, or on failure shows a reload page whose click
 * repeats the request. Tapping a tile routes by its report type to one of three list activities,
 * passing the visit id and date.
 */
package com.rendaro.netdoctor.activity.his;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.rendaro.common.helper.SpanUtils;
import com.rendaro.netdoctor.MyApplication;
import com.rendaro.netdoctor.R;
import com.rendaro.netdoctor.activity.BaseActivity;
import com.rendaro.netdoctor.cache.BaseRequest;
import com.rendaro.netdoctor.data.HisPatientInfo;
import com.rendaro.netdoctor.data.HisVisitInfo;
import com.rendaro.netdoctor.data.HttpRequestResponse;
import com.rendaro.netdoctor.util.CommonUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 患者医疗记录
 */
public class HisPatientInfoActivity extends BaseActivity {

    private TextView nameView, sexView, ageView;
    private RecyclerView recyclerView;
    private GridLayoutManager layoutManager;
    private PatientInfoListAdapter adapter;
    /**
     * The adapter reads this list directly. Grid position 0 is the header, so item i is drawn at
     * grid position i + 1.
     */
    private final List<HisPatientInfo.ListBean> patientList = new ArrayList<>();

    /**
     * Never null after initViews, because a missing extra is replaced by an empty HisVisitInfo.
     * The request and every tile intent read from it.
     */
    private HisVisitInfo visitInfo;

    private HisPatientInfo patientInfo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout must exist before super.onCreate so that initViews can find its views.
        setContentView(R.layout.activity_his_patient_ig_list);
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void initViews() {
        // The caller passes the whole visit object under the "hisVisitInfo" key.
        visitInfo = (HisVisitInfo) getIntent().getSerializableExtra("hisVisitInfo");
        if (visitInfo == null) {
            visitInfo = new HisVisitInfo();
        }
        enableBackButton();
        showTitle("患者医疗记录");
        nameView = (TextView) findViewById(R.id.tv_patient_name);
        sexView = (TextView) findViewById(R.id.tv_patient_sex);
        ageView = (TextView) findViewById(R.id.tv_patient_age);

        recyclerView = (RecyclerView) findViewById(R.id.rv_patient_ig_list);
        // Two spans per row. The lookup below gives the header both spans and each tile one, so
        // tiles sit two to a row. For example, 5 tiles give a full-width header and then rows of
        // 2, 2 and 1.
        layoutManager = new GridLayoutManager(this, 2);
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                return position == 0 ? 2 : 1;
            }
        });
        recyclerView.setLayoutManager(layoutManager);

        // The adapter holds patientList itself, not a copy. onResponse refills it in place and then
        // notifies.
        adapter = new PatientInfoListAdapter(this, patientList, createItemClickListener());
        recyclerView.setAdapter(adapter);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloads on every resume, so returning from a detail screen fetches the patient info
        // again.
        loadPatientInfo();
    }

    /**
     * Maps each tile's report type to a target screen and a type constant, always passing the
     * current visit's id and date. A report type not listed here makes the tap do nothing.
     */
    private ListItemClickListener createItemClickListener() {
        return new ListItemClickListener() {
            @Override
            public void onItemClick(@NonNull HisPatientInfo.ListBean item) {
                switch (item.getReportType()) {
                    // rapidConsult and expertInterrogation both open HisRapidConsultListActivity
                    // and differ only in the "type" extra.
                    case "rapidConsult":
                        Intent intent = new Intent(MyApplication.getAppContext(), HisRapidConsultListActivity.class);
                        intent.putExtra("type", HisRapidConsultListActivity.PRESCRIPTION_TYPE);
                        intent.putExtra("visitId", visitInfo.getVisitId());
                        intent.putExtra("visitDate", visitInfo.getVisitDate());
                        startActivity(intent);
                        break;
                    case "expertInterrogation":
                        Intent intent0 = new Intent(MyApplication.getAppContext(), HisRapidConsultListActivity.class);
                        intent0.putExtra("type", HisRapidConsultListActivity.CONSULT_TYPE);
                        intent0.putExtra("visitId", visitInfo.getVisitId());
                        intent0.putExtra("visitDate", visitInfo.getVisitDate());
                        startActivity(intent0);
                        break;
                    // electronicMedical and electronicPrescription share
                    // HisEmrAndPrescriptionListActivity and are told apart by TYPE_EMR or
                    // TYPE_PRESCRIPTION.
                    case "electronicMedical":

                        Intent intent1 = new Intent(MyApplication.getAppContext(), HisEmrAndPrescriptionListActivity.class);
                        intent1.putExtra("type", HisEmrAndPrescriptionListActivity.TYPE_EMR);
                        intent1.putExtra("visitId", visitInfo.getVisitId());
                        intent1.putExtra("visitDate", visitInfo.getVisitDate());
                        startActivity(intent1);
                        break;
                    case "electronicPrescription":
                        Intent intent2 = new Intent(MyApplication.getAppContext(), HisEmrAndPrescriptionListActivity.class);
                        intent2.putExtra("type", HisEmrAndPrescriptionListActivity.TYPE_PRESCRIPTION);
                        intent2.putExtra("visitId", visitInfo.getVisitId());
                        intent2.putExtra("visitDate", visitInfo.getVisitDate());
                        startActivity(intent2);
                        break;
                    // Both report types open HisPatientReportListActivity, which uses the "type"
                    // extra to pick its title and endpoint.
                    case "experimentReport":
                        Intent intent3 = new Intent(MyApplication.getAppContext(), HisPatientReportListActivity.class);
                        intent3.putExtra("type", HisPatientReportListActivity.EXPERIMENT_TYPE);
                        intent3.putExtra("visitId", visitInfo.getVisitId());
                        intent3.putExtra("visitDate", visitInfo.getVisitDate());
                        startActivity(intent3);
                        break;
                    case "inspectionReport":
                        Intent intent4 = new Intent(MyApplication.getAppContext(), HisPatientReportListActivity.class);
                        intent4.putExtra("type", HisPatientReportListActivity.INSPECTION_TYPE);
                        intent4.putExtra("visitId", visitInfo.getVisitId());
                        intent4.putExtra("visitDate", visitInfo.getVisitDate());
                        startActivity(intent4);
                        break;
                    default:
                        break;
                }
            }
        };
    }

    /**
     * Sends the whole visit record as request fields. Passing this as the callback routes the
     * reply to onResponse.
     */
    private void loadPatientInfo() {
        // When the visit came from the empty fallback object, these values are whatever its
        // getters return.
        Map<String, String> param = new HashMap<>();
        param.put("visitId", visitInfo.getVisitId());
        param.put("visitDate", visitInfo.getVisitDate());
        param.put("clinicCardNum", visitInfo.getClinicCardNum());
        param.put("registrationTypeName", visitInfo.getRegistrationTypeName());
        param.put("sexCn", visitInfo.getSexCn());
        param.put("age", visitInfo.getAge());
        param.put("sectionName", visitInfo.getSectionName());
        param.put("sectionId", visitInfo.getSectionId());
        param.put("mobile", visitInfo.getMobile());
        param.put("birthDay", visitInfo.getBirthDay());
        param.put("patientName", visitInfo.getPatientName());
        requestApi("/api/puyang_hospital/getPatientInfo", param, this);
    }

    @Override
    public void onResponse(String apiPath) {
        // The base handling runs first, before this class reads the reply.
        super.onResponse(apiPath);
        HttpRequestResponse response = new BaseRequest().parseResponse(apiPath);
        // A failed result leaves the header and grid as they were and offers a reload.
        if (!response.result) {
            showRetryPage();
        } else {
            // If parsing yields null, nothing on screen changes.
            patientInfo = (HisPatientInfo) new BaseRequest().fromJsonElement(response.data, HisPatientInfo.class);
            if (patientInfo != null) {

                nameView.setText(patientInfo.getPatientInfo().getPatientName());
                ageView.setText(patientInfo.getPatientInfo().getAge());
                sexView.setText(patientInfo.getPatientInfo().getSexCn());
                // A null list keeps the previous tiles. A non-null list replaces the contents in
                // place rather than appending, so repeated resumes never duplicate tiles.
                if (patientInfo.getList() != null) {
                    patientList.clear();
                    patientList.addAll(patientInfo.getList());
                    adapter.notifyDataSetChanged();
                }
            }
        }
    }

    /**
     * Reload page for failed requests. Its click reruns loadPatientInfo with the same visit.
     */
    private void showRetryPage() {
        showReloadPage(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadPatientInfo();
            }
        });
    }


    /**
     * Grid adapter with one blank header at position 0 followed by one tile per list item. It
     * keeps the caller's list, so the caller must notify after changing it.
     */
    static class PatientInfoListAdapter extends RecyclerView.Adapter<PatientInfoListAdapter.ViewHolder> {

        @NonNull
        private final Context context;
        @NonNull
        private final List<HisPatientInfo.ListBean> items;
        private final ListItemClickListener listener;


        PatientInfoListAdapter(@NonNull Context context, @NonNull List<HisPatientInfo.ListBean> items, ListItemClickListener listener) {
            this.context = context;
            this.items = items;
            this.listener = listener;
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Type 0 is the header, a bare view 15dp tall and as wide as the parent. Type 1 is an
            // inflated tile. getItemViewType only ever returns 0 or 1, so the final null return is
            // not reached.
            if (viewType == 0) {
                View head = new View(parent.getContext());
                ViewGroup.LayoutParams param = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) CommonUtil.dpToPxFloat(
                        parent.getContext(), 15.0F));
                head.setLayoutParams(param);
                return new HeaderViewHolder(head);
            } else if (viewType == 1) {
                return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_ig_list,
                        parent, false));
            }
            return null;
        }

        @Override
        public int getItemViewType(int position) {
            return position == 0 ? 0 : 1;
        }


        @Override
        public void onBindViewHolder(ViewHolder holder, int position) {
            // The header has nothing to bind. Tiles are offset by one: for example, position 3
            // binds items[2].
            if (position > 0) {
                HisPatientInfo.ListBean item = items.get(position - 1);
                bindImage(holder, item);
                bindTitle(holder, item);
                bindRedFlag(holder, item);
                bindClick(holder, item);
            }
        }

        private void bindImage(ViewHolder holder, @NonNull final HisPatientInfo.ListBean item) {
            holder.imageView.setImageResource(item.getImageResId());
        }

        private void bindTitle(ViewHolder holder, @NonNull final HisPatientInfo.ListBean item) {
            holder.titleView.setText(item.getTitle());
        }

        private void bindRedFlag(ViewHolder holder, @NonNull final HisPatientInfo.ListBean item) {
            // Shows the red-flag count in parentheses, for example 3 becomes "(3)".
            holder.unreadView.setText("(" + item.getRedFlagNum() + ")");
        }

        private void bindClick(ViewHolder holder, @NonNull final HisPatientInfo.ListBean item) {
            // A new listener is set on every bind, so a recycled view always reports the item it
            // currently shows.
            holder.rootView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The listener may be null, in which case taps are ignored.
                    if (listener != null) {
                        listener.onItemClick(item);
                    }
                }
            });
        }

        @Override
        public int getItemCount() {
            // One extra slot for the header, so an empty list still shows the header.
            return items.size() + 1;
        }

        /**
         * Holds the tile's views. The header holder also runs these lookups on its bare view, but
         * onBindViewHolder never binds position 0, so those fields are not read for it.
         */
        public static class ViewHolder extends RecyclerView.ViewHolder {
            public View rootView;
            public ImageView imageView;
            public TextView titleView, unreadView;

            public ViewHolder(View itemView) {
                super(itemView);
                rootView = itemView;
                imageView = (ImageView) SpanUtils.findViewById(itemView, R.id.iv_item_ig_list_image);
                titleView = (TextView) SpanUtils.findViewById(itemView, R.id.tv_item_ig_list_title);
                unreadView = (TextView) SpanUtils.findViewById(itemView, R.id.tv_item_ig_list_unread);
            }
        }

        /**
         * Marks the header row. It adds nothing beyond the base holder.
         */
        public static class HeaderViewHolder extends ViewHolder {

            public HeaderViewHolder(View itemView) {
                super(itemView);
                rootView = itemView;
            }
        }
    }

    /**
     * Receives taps on a tile with the list item it shows.
     */
    interface ListItemClickListener {
        void onItemClick(@NonNull HisPatientInfo.ListBean item);
    }
}
