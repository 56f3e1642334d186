/*
 * Lists the articles of one category, picked by the "categoryId" and "pos" extras, and opens a
 * detail screen for a tapped article. onCreate shows a progress dialog and starts getMsg. Its
 * worker thread fetches by a kind chosen from pos and posts message 1. handler then builds the
 * adapter, or shows a toast for a null list, and dismisses the dialog. The click listener copies
 * the tapped article's fields into extras and records an analytics event before starting the
 * detail screen.
 */
package com.renlavex.game.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.renlavex.game.adapter.SilentDetailAdapter;
import com.renlavex.game.entity.ArticalInfo;
import com.renlavex.game.entity.CustomProgressDialog;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

public class BabySilentDetailActivity extends UmengActivity {
	
	private static final String TAG = "BabySilentDetailActivity";

	private TextView txtHeadTitle;
	private ListView listView;
	/**
	 * Starts empty. When offline, or when pos is outside 0 to 2, handler gets an empty, non-null
	 * list and shows an empty adapter rather than the toast.
	 */
	private List<ArticalInfo> arrayList = new ArrayList<ArticalInfo>();
	private Context context;
	private SilentDetailAdapter adapter;
	private int categoryId,pos;
	private String name;
	private CustomProgressDialog progressDialog = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.silent_detail);
		Log.d(TAG, "--onCreate--");
		context = this;
		txtHeadTitle = (TextView) findViewById(R.id.babysilentdetail_txt_title);
		listView = (ListView) findViewById(R.id.babysilentdetail_list);

		Intent intent = getIntent();
		// Assumes extras are present; if getExtras() returns null, this line throws.
		name = intent.getExtras().getString("title");
		categoryId = intent.getExtras().getInt("categoryId");
		pos = intent.getExtras().getInt("pos");
		
		txtHeadTitle.setText(name);

		startProgressDialog();
		getMsg();

		
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				
				// position indexes arrayList directly, which works because no header views are
				// added to listView.
				int bage = arrayList.get(position).bage;
				int eage = arrayList.get(position).eage;
				// For example, bage 0 and eage 3 give "0-3".
				String ageGroup = bage+"-"+eage;
				String content =  arrayList.get(position).content;
				String tips =  arrayList.get(position).content2;
				String url = arrayList.get(position).pic_url;
				String headTitle = arrayList.get(position).title;
				int articalId = arrayList.get(position).artical_id;

				Intent intent = new Intent(BabySilentDetailActivity.this, SilentDetailAndBbsActivity.class);
				intent.putExtra("ageGroup", ageGroup);
				intent.putExtra("content", content);
				intent.putExtra("tips", tips);
				intent.putExtra("pic_url", url);
				intent.putExtra("head_title", headTitle);
				intent.putExtra("artical_id", articalId);
				intent.putExtra("exist", false);
				/** ***************************++统计++********************************* */
				MobclickAgent.onEvent(context, "onlineOpenAnArtical", headTitle);
				/** ***************************--统计--********************************* */
				startActivity(intent);
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		Log.d(TAG, "--onResume--");
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		Log.d(TAG, "--onDestroy--");
	}

	private void getMsg() {
		new Thread(new Runnable() {

			@Override
			public void run() {
				try {
					if (isConnectInternet()) {
						// pos 0, 1 and 2 select the kinds "game", "food" and "why".
						if(pos == 0){
							arrayList = (new ArticalInfo().getArticalsByCategoryid("game",categoryId+""));
						}else if(pos == 1){
							arrayList = (new ArticalInfo().getArticalsByCategoryid("food",categoryId+""));
						}else if(pos == 2){
							arrayList = (new ArticalInfo().getArticalsByCategoryid("why",categoryId+""));
						}
					}

					// Sent whether or not a fetch ran, so the dialog is dismissed offline too. A
					// JSONException skips this, leaving the dialog shown.
					Message msg = new Message();
					msg.what = 1;
					handler.sendMessage(msg);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}).start();
	}

	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				Log.d("data", "artical_array-->>" + String.valueOf(arrayList));
				if (arrayList != null) {
					adapter = new SilentDetailAdapter(context,pos,arrayList, BabySilentDetailActivity.this);
					listView.setAdapter(adapter);

				} else {
					Toast.makeText(context, "读取数据异常", Toast.LENGTH_SHORT)
							.show();
				}
				
				stopProgressDialog();

				break;
			}
		}
	};

    /**
     * 显示Dialog
     */
    private void startProgressDialog() {
        // Reuses an existing dialog. stopProgressDialog sets the field to null, so the next call
        // creates a new one.
        if (progressDialog == null) {
            progressDialog = CustomProgressDialog.createDialog(this);
            progressDialog.setMessage("正在加载中...");
        }
        
        progressDialog.show();
    }
   
    /**
     * 隐藏Dialog
     */
    private void stopProgressDialog() {
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }
}
