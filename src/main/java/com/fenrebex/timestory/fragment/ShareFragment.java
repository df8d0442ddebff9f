/*
 * Shows the share sheet for the entry named by dynamicsId. showFragment stores the title, detail,
 * first image, id and manager, then adds this fragment over the activity content. When the view is
 * built, it posts the id to the share endpoint with the token from the hosting activity's intent.
 * Only a reply with code 200 produces a share link, and only then do the five platform icons get
 * listeners that pass title, detail and link to ShareUtil. The sixth icon opens ShareListActivity
 * right away, and a tap on the background closes the sheet.
 */
package com.fenrebex.timestory.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.fenrebex.timestory.R;
import com.fenrebex.timestory.activity.ShareListActivity;
import com.fenrebex.timestory.base.Constants;
import com.fenrebex.timestory.utils.JsonUtil;
import com.fenrebex.timestory.utils.ShareUtil;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.tencent.qcloud.tim.uikit.utils.ToastUtil;

import cz.msebera.android.httpclient.Header;
import cz.msebera.android.httpclient.HttpEntity;

import org.json.JSONException;
import org.json.JSONObject;

public class ShareFragment extends Fragment {

    View rootView;
    String detail;
    String title;
    /**
     * Set by showFragment and used by hideFragment to undo the add.
     */
    FragmentManager fragmentManager;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_share, null);
        initData();
        return rootView;
    }

    /**
     * Both are set in showFragment before the view exists. initData reads them while it builds the
     * request and the listeners.
     */
    String dynamicsId;
    String firstJpg;

    private void initData() {

        ImageView poImage1 = rootView.findViewById(R.id.po_image1);
        ImageView poImage2 = rootView.findViewById(R.id.po_image2);
        ImageView poImage3 = rootView.findViewById(R.id.po_image3);
        ImageView poImage4 = rootView.findViewById(R.id.po_image4);
        ImageView poImage5 = rootView.findViewById(R.id.po_image5);
        ImageView poImage6 = rootView.findViewById(R.id.po_image6);

        JSONObject param = new JSONObject();
        try {
            // If dynamicsId is null, the key is left out of the body, because JSONObject.put with
            // a null value removes the name.
            param.put("dynamicsId", dynamicsId);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        HttpEntity entity = JsonUtil.Json2Entity(param);
        AsyncHttpClient client = new AsyncHttpClient();
        client.addHeader("token", getActivity().getIntent().getStringExtra("token"));
        // The post is asynchronous, so until onSuccess sees code 200 the five platform icons have
        // no click listeners of their own.
        client.post(getContext(), "https://api.service.example/timestory/app/dynamics/share", entity, Constants.contentType, new JsonHttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                try {
                    if (response.getInt("code") == 200) {
                        // The returned data is appended as the code query parameter without
                        // encoding. For example, data ab12 ends the link with ?code=ab12.
                        String shareUrl = "http://www.share.example/timestory/#/dynamics?code=" + response.getString("data");
                        // The plain SHARE type, sent without the first image.
                        poImage1.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                ShareUtil.getInstance(getActivity())
                                        .setTitle(title)
                                        .setDetail(detail)
                                        .setUrl(shareUrl)
                                        .setShareType(ShareUtil.SHARE)
                                        .share();
                                hideFragment();
                            }
                        });
                        // Only the SHARE_QQ and SHARE_QQ_ZONE targets also receive firstJpg.
                        poImage2.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                ShareUtil.getInstance(getActivity())
                                        .setTitle(title)
                                        .setDetail(detail)
                                        .setUrl(shareUrl)
                                        .setFirstJpg(firstJpg)
                                        .setShareType(ShareUtil.SHARE_QQ)
                                        .share();
                                hideFragment();
                            }
                        });
                        poImage3.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                ShareUtil.getInstance(getActivity())
                                        .setTitle(title)
                                        .setDetail(detail)
                                        .setUrl(shareUrl)
                                        .setFirstJpg(firstJpg)
                                        .setShareType(ShareUtil.SHARE_QQ_ZONE)
                                        .share();
                                hideFragment();
                            }
                        });
                        poImage4.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                ShareUtil.getInstance(getActivity())
                                        .setTitle(title)
                                        .setDetail(detail)
                                        .setUrl(shareUrl)
                                        .setShareType(ShareUtil.SHARE_WX_FRIEND)
                                        .share();
                                hideFragment();
                            }
                        });
                        poImage5.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                ShareUtil.getInstance(getActivity())
                                        .setTitle(title)
                                        .setDetail(detail)
                                        .setUrl(shareUrl)
                                        .setShareType(ShareUtil.SHARE_WX_CIRCLE)
                                        .share();
                                hideFragment();
                            }
                        });
                    } else {
                        // Any other code shows the server's msg as a toast and leaves the platform
                        // icons unwired.
                        ToastUtil.toastShortMessage(response.getString("msg"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });

        // Wired right away, whether or not the request succeeds. It forwards the same token and
        // dynamicsId to ShareListActivity.
        poImage6.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(getContext(), ShareListActivity.class)
                        .putExtra("token", getActivity().getIntent().getStringExtra("token"))
                        .putExtra("dynamicsId", dynamicsId));
                hideFragment();
            }
        });
        // Taps on the background outside the icons close the sheet.
        rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                hideFragment();
            }
        });
    }

    /**
     * Must be called before the view is created, since initData and hideFragment use every value
     * stored here.
     */
    public void showFragment(FragmentManager fragmentManager, String title, String detail, String firstJpg, String dynamicsId) {
        this.detail = detail;
        this.title = title;
        this.fragmentManager = fragmentManager;
        this.dynamicsId = dynamicsId;
        this.firstJpg = firstJpg;
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        // Slide-in when added, with the fourth animation played when the pop removes the sheet.
        transaction.setCustomAnimations(R.anim.fragmentv_slide_bottom_enter, 0, 0, R.anim.fragmentv_slide_top_exit);
        transaction.add(android.R.id.content, this, "ShareFragment");
        // The recorded transaction is what hideFragment's popBackStack undoes.
        transaction.addToBackStack(null);
        transaction.commitAllowingStateLoss();
    }

    public void hideFragment() {
        // Pops the newest back stack entry, which is this sheet only if nothing was pushed after
        // it.
        fragmentManager.popBackStack();
    }
}
