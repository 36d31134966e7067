package com.renvifen.core.modules.promo;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.Request;
import com.google.mygson.reflect.TypeToken;
import com.renvifen.core.Intents;
import com.renvifen.core.R;
import com.renvifen.core.api.APIAsyncClient;
import com.renvifen.core.api.APIRequest;
import com.renvifen.core.api.APIResponse;
import com.renvifen.core.api.TypedAsyncHttpResponseHandler;
import com.renvifen.core.modules.shared.BaseFragment;
import com.renvifen.core.modules.stats.LabelValueAdapter;
import com.renvifen.core.util.SafeToast;

import java.util.ArrayList;
import java.util.List;

/**
 * The test screen for promotions: the server's promotions; a tap opens this screen again with
 * the "promo.id" extra, which shows that promotion (BaseActivity.onResume).
 */
public class PromoRunnerFragment extends BaseFragment {
    private ListView list;
    private TextView empty;
    private final List<V3PromoMessageDto> promos = new ArrayList<V3PromoMessageDto>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.screens_list_fragment, container, false);
        ((TextView) view.findViewById(R.id.screensTitle)).setText(R.string.settings_test_promo);
        list = (ListView) view.findViewById(R.id.screensList);
        empty = (TextView) view.findViewById(R.id.screensEmpty);
        empty.setText(R.string.test_promo_none);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intents.Builder run = new Intents.Builder("testPromo.VIEW");
                run.add("promo.id", promos.get(position).promoId);
                startActivity(run.toIntent(), true);
            }
        });
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        APIAsyncClient.run(new APIRequest(Request.Method.GET, "v3/promotions") { },
                new TypedAsyncHttpResponseHandler<List<V3PromoMessageDto>>(new TypeToken<APIResponse<List<V3PromoMessageDto>>>() { }) {
                    @Override
                    public void onSuccess(APIResponse<List<V3PromoMessageDto>> response) {
                        if (getActivity() != null) {
                            show(response.getData());
                        }
                    }

                    @Override
                    public void onFailure(APIResponse<List<V3PromoMessageDto>> response) {
                        SafeToast.showShort(R.string.having_some_network_issues_);
                    }

                    @Override
                    public void onError(Throwable error) {
                        SafeToast.showShort(R.string.having_some_network_issues_);
                    }
                });
    }

    private void show(List<V3PromoMessageDto> loaded) {
        promos.clear();
        List<String[]> rows = new ArrayList<String[]>();
        for (V3PromoMessageDto promo : loaded) {
            promos.add(promo);
            rows.add(new String[]{promo.campaignName == null ? promo.messageId : promo.campaignName, promo.messageId, "#" + promo.promoId});
        }
        list.setAdapter(new LabelValueAdapter(getActivity(), rows));
        empty.setVisibility(rows.isEmpty() ? View.VISIBLE : View.GONE);
    }
}
