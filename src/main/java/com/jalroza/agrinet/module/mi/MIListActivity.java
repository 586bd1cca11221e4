/*
 * Loads a list of entries for the logged-in user from ApiService and shows them in a ListView
 * through MiListAdapter. Tapping a row reads the id from that row's surveyID text and opens
 * MiFormActivity with it. Both the first load and each tap go ahead only while a network is
 * available; otherwise a toast is shown. The RxJava subscription is held in a CompositeDisposable,
 * which onDestroy disposes so a late response does not reach a destroyed screen.
 */
package com.jalroza.agrinet.module.mi;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.jalroza.agrinet.R;
import com.jalroza.agrinet.module.mi.adapter.MiListAdapter;
import com.jalroza.agrinet.module.mi.model.MiIntelligence;
import com.jalroza.agrinet.module.mi.model.MiListResponse;
import com.jalroza.agrinet.network.ApiService;
import com.jalroza.agrinet.network.RetrofitProvider;
import com.jalroza.agrinet.utils.HttpUtils;
import com.jalroza.agrinet.utils.Popups;
import com.jalroza.agrinet.utils.SharedPrefUtils;

public class MIListActivity extends AppCompatActivity {

    private final String tag = MIListActivity.class.getSimpleName();
    private MiListAdapter miAdapter;
    private ApiService apiService;
    String userId;

    @BindView(R.id.lvMi)
    ListView lvMi;

    private io.reactivex.disposables.CompositeDisposable disposables;

    /**
     * Holds this activity so the anonymous click listener and observer can pass it where a Context
     * or Activity is needed.
     */
    private MIListActivity activity = this;

    /**
     * Must run after setContentView, because ButterKnife.bind finds lvMi in the inflated layout;
     * it also creates disposables and apiService, which loadMiList needs.
     */
    private void init(){
        ButterKnife.bind(this);

        userId = SharedPrefUtils.getUserLoginId(activity);

        disposables = new io.reactivex.disposables.CompositeDisposable();

        apiService = RetrofitProvider.getRetrofit().create(ApiService.class);

        lvMi.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if(HttpUtils.isNetworkAvailable(activity)){
                    // The id comes from the tapped row's surveyID TextView, not from the adapter
                    // data, so MiListAdapter's rows must fill that view.
                    String surveyId = ((TextView)view.findViewById(R.id.surveyID)).getText().toString();
                    MiFormActivity.launch(activity,surveyId);
                }else{
                    Popups.showToast(activity,"Please connect to internet");
                }
            }
        });

        // When offline at start the list stays empty, and nothing here retries the load later.
        if(HttpUtils.isNetworkAvailable(activity)){
            loadMiList();
        }else{
            Popups.showToast(activity,"Please connect to internet");
        }

    }

    /**
     * Runs the request on the io scheduler and delivers results on the main thread, so onNext can
     * set the adapter on lvMi. Calling this before init fails, because disposables and apiService
     * are still null.
     */
    public void loadMiList(){
        disposables.add(

                apiService.getMarketIntelligenceList(userId)
                        .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                        .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                        .subscribeWith(new io.reactivex.observers.DisposableObserver<MiListResponse<MiIntelligence>>() {
                            @Override
                            public void onComplete() {
                                Log.e(tag, "onCompleted:new MI list load completed");
                            }

                            @Override
                            public void onError(Throwable e) {
                                // A failed load is only logged; the list keeps whatever it showed
                                // before.
                                Log.e(tag, "MI list load onError:" + e.toString());
                            }

                            @Override
                            public void onNext(MiListResponse<MiIntelligence> resp) {


                                // A null response, a null result or an empty list shows a toast
                                // and leaves the current adapter in place.
                                if (resp != null && resp.getResult() != null &&  resp.getResult().size() > 0) {
                                    // Each successful response builds a new adapter that replaces
                                    // the old one.
                                    miAdapter = new MiListAdapter(activity, resp.getResult());
                                    lvMi.setAdapter(miAdapter);
                                }
                                else{
                                    Popups.showToast(activity,"No survey is currently available, please try again later");
                                }
                            }
                        }));
    }



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_milist);
        init();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (disposables != null) {
            disposables.dispose();
        }
    }
}
