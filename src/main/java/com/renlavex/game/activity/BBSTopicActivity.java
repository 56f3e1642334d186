/*
 * Shows one forum topic with its author, title, date and avatar at the top and a paged comment
 * list below, plus share, like, post-comment and author-page actions. onCreate builds the share
 * popup first, binds views, starts the background load and then wires listeners. Network calls run
 * on worker threads (getArtical, getComment) and report through handler, whose message codes 0 to
 * 4 update the header and list on the UI thread. commentList is shared state: getComment reads its
 * last entry as the paging cursor and the handler appends each new page to it. When a page comes
 * back null, the footer and scroll listeners become no-ops, which stops paging until a posted
 * comment resets the list.
 */
package com.renlavex.game.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.renlavex.game.adapter.BBSTopicCommentListAdapter;
import com.renlavex.game.entity.Base;
import com.renlavex.game.entity.JsonObj;
import com.renlavex.game.entity.MapEntity;
import com.renlavex.game.util.AsyncImageLoader;
import com.renlavex.game.util.CommonDialog;
import com.renlavex.game.util.CommonUtil;
import com.renlavex.game.util.Logger;
import com.umeng.api.sns.UMSnsService;

import java.util.ArrayList;

public class BBSTopicActivity extends UmengActivity{

	/**
	 * Read from the launching intent; it keys the topic fetch, every comment page, the like call
	 * and the post-comment intent.
	 */
	protected String artical_id;
	private String comment_id;

	protected String nicename;
	protected String title;
	protected String created_at;
	protected String content = "";
	protected String avatar_url;
	protected String email;
	protected String picUrl;
	TextView tvNickname;
	TextView tvTitle;
	TextView tvCreatedAt;
	ImageView ivHead;
	Button ivForward;
	Button ivLike;
	Button ivPostComment;
	ListView listView;
	ProgressBar pbLoading;
	TextView txLoading;
	TextView txLoaded;
	View footerView;
	int listPos;

	
	private BBSTopicCommentListAdapter btla;
	/**
	 * The adapter built in getComment holds this same list, so appending to it and calling
	 * notifyDataSetChanged shows new rows. Assigning a new list in onActivityResult leaves the old
	 * adapter with the old list until getComment builds a new adapter.
	 */
	ArrayList<MapEntity> commentList = new ArrayList<MapEntity>();
	/**
	 * Written on a worker thread and handed to the handler as msg.obj; messages 1 and 4 ignore it.
	 */
	protected ArrayList<MapEntity> getList;
	
	private AsyncImageLoader asyncImageLoader = new AsyncImageLoader();
	ScrollView scrollview;
	
	protected String like_number;
	protected String comment_number;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.bbs_topic);
		// Must run before setView, because setView looks up the share buttons inside the popup's
		// inflated view.
		initPopupWindow();
		setView();
		initData();
		setListener();
	}
	@Override
	protected void onStart() {
		super.onStart();
		// The comment list and its adapter stay; the next getComment goes on from the last loaded
		// comment.
		comment_id = "0";
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	@SuppressWarnings("deprecation")
	private void setView() {
		tvNickname = (TextView) findViewById(R.id.bbs_topic_nickname);
		tvTitle = (TextView) findViewById(R.id.bbs_topic_title);
		tvCreatedAt = (TextView) findViewById(R.id.bbs_topic_create_at);
		ivHead = (ImageView) findViewById(R.id.bbs_topic_head);
		listView = (ListView) findViewById(R.id.bbs_topic_commentList);
		ivForward = (Button) findViewById(R.id.bbs_topic_bottom_forward);
		ivLike = (Button) findViewById(R.id.bbs_topic_bottom_like);
		ivPostComment = (Button) findViewById(R.id.bbs_topic_bottom_postcomment);
		
		tvTitle.getPaint().setFakeBoldText(true);
		
		// view is the popup layout from initPopupWindow, so these buttons live in share_pop, not
		// in the activity layout.
		img_btn_sina = (ImageButton) view.findViewById(R.id.img_btn_sina);
		img_btn_tengxun = (ImageButton) view.findViewById(R.id.img_btn_tengxun);
		img_btn_renren = (ImageButton) view.findViewById(R.id.img_btn_renren);
		img_btn_login_out = (ImageButton) view.findViewById(R.id.img_btn_login_out);		
		
		
		// The footer is both the loading indicator and a "load more" tap target. The progress bar
		// and loading text show while a page is fetched, and txLoaded shows afterwards.
		footerView = View.inflate(this, R.layout.bbs_loading, null);
		pbLoading = (ProgressBar) footerView.findViewById(R.id.bbs_loading_probar);
		txLoading = (TextView) footerView.findViewById(R.id.bbs_loading_text);
		txLoaded = (TextView) footerView.findViewById(R.id.bbs_loaded_text);
		listView.addFooterView(footerView);
	}
	private void initData() {
		// The intent must carry extras; getExtras returns null without them, and this line would
		// then throw.
		artical_id = getIntent().getExtras().getString("34");
		like_number = getIntent().getExtras().getString("40");
		comment_number = getIntent().getExtras().getString("39");
		// getArtical runs before getComment on the same thread so that content and picUrl are
		// already set when the first-page adapter is built with them.
		new Thread(new Runnable() {
			public void run() {
				getArtical();
				getComment();	
				return;
			}
		}).start();
		
		new Thread(new Runnable() {
			public void run() {
				
			}
		}).start();
		
	}
	private void setListener() {
		/**
		 * 弹出分享窗口
		 */
		
		ivForward.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(isConnectInternet()){
					// A second tap on forward hides the popup instead of showing it again.
					if (share_pop.isShowing()) {
						share_pop.dismiss(); 
						} else {
						share_pop.showAtLocation(v, Gravity.BOTTOM, 0, 0);
						}
				}else{
					Toast.makeText(BBSTopicActivity.this, "没有网络，请连接网络后再试！！！", Toast.LENGTH_SHORT).show();
				}

				
			}
		});
		
		/**
		 * 添加喜欢按钮
		 */
		
		ivLike.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Login state comes from the "USER" preferences: a missing EMAIL counts as logged
				// out and opens the login dialog instead of liking.
				SharedPreferences preferences = getSharedPreferences("USER", MODE_PRIVATE);
				String email = preferences.getString("EMAIL", null);
				if(email == null){
					Toast.makeText(BBSTopicActivity.this, "请先登录", Toast.LENGTH_LONG).show();
					new CommonDialog().login(BBSTopicActivity.this);
				}else{
					String s_key_1 = preferences.getString("S_KEY1", null);
					String s_key_2 = preferences.getString("S_KEY2", null);
					String isc = null;
					// Only a null return from this call counts as success.
					if(Base.doCommentByArticalID(email, s_key_1, s_key_2, artical_id)==null){
						isc = "添加喜欢成功。";
					}
					Toast.makeText(BBSTopicActivity.this, isc, Toast.LENGTH_LONG).show();
				}
				
			}
		});
		
		
		ivPostComment.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				Intent intent = new Intent();
				intent.putExtra("34", artical_id);
				intent.putExtra("11", nicename);
				intent.setClass(BBSTopicActivity.this, BBSPostCommentActivity.class);
				// onActivityResult does not check the request code and reacts only to RESULT_OK.
				startActivityForResult(intent, 0);

			}
		});
		
		ivHead.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v){
				Intent intent = new Intent();
				intent.putExtra("11", nicename);
				// nicename and email are set by getArtical; a tap before it finishes sends null
				// values.
				intent.putExtra("4", email);
				intent.setClass(BBSTopicActivity.this, InfoPostMessageActivity.class);
				startActivity(intent);
			}
		});
		footerView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				refresh();
			}
		});

		listView.setOnScrollListener(new AbsListView.OnScrollListener(){
			private int lastItem;
			public void onScrollStateChanged(AbsListView view, int scrollState){
				// btla is null until the first page has been requested, so scrolling before then
				// does nothing.
				if(btla == null){
					return;
				}
				// With a footer, the list's position btla.getCount() is the footer row. For
				// example, with 20 comments and 12 rows visible from row 9, lastItem is 9+12-1 =
				// 20, so the next page loads once scrolling stops.
				if(btla.getCount() == lastItem && scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE){
					refresh();
				}
			}
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,  
                    int totalItemCount) {  
				lastItem = firstVisibleItem + visibleItemCount - 1 ;
			}
		});

		//分享
		
		img_btn_sina.setOnClickListener(new View.OnClickListener() { //新浪微博
			public void onClick(View v) {				
				String sWordsina = wordLimit();
				// picture holds the avatar bytes made in getArtical; when it is null or empty,
				// only the text is shared.
				if (picture==null || picture.equals("")) {
					UMSnsService.shareToSina(BBSTopicActivity.this, sWordsina, null);
				} else {
					UMSnsService.shareToSina(BBSTopicActivity.this, picture, sWordsina, null);
				}
				share_pop.dismiss();
			}
		});
		
		img_btn_tengxun.setOnClickListener(new View.OnClickListener() { //腾讯微博
			public void onClick(View v) {
				String sWordtengxun = wordLimit();
				if (picture==null || picture.equals("")) {
					UMSnsService.shareToTenc(BBSTopicActivity.this, sWordtengxun, null);
				} else {
					UMSnsService.shareToTenc(BBSTopicActivity.this, picture, sWordtengxun, null);
				}
				share_pop.dismiss();
			}
		});
		
		img_btn_renren.setOnClickListener(new View.OnClickListener() {   //人人网
			public void onClick(View v) {
				
				String sWordrenren = wordLimit();
				if (picture==null || picture.equals("")) {
					UMSnsService.shareToRenr(BBSTopicActivity.this, sWordrenren, null);
				} else {
					UMSnsService.shareToRenr(BBSTopicActivity.this, picture, sWordrenren, null);
				}
				share_pop.dismiss();
			}
		});
		
		img_btn_login_out.setOnClickListener(new View.OnClickListener() {     //退出
			public void onClick(View v) {
				// Logs out of all three share targets at once.
				UMSnsService.writeOffAccount(BBSTopicActivity.this, UMSnsService.SHARE_TO.SINA);
				UMSnsService.writeOffAccount(BBSTopicActivity.this, UMSnsService.SHARE_TO.TENC);
				UMSnsService.writeOffAccount(BBSTopicActivity.this, UMSnsService.SHARE_TO.RENR);
				share_pop.dismiss();
			}
		});
	}	
	
	/**
	 * Uses content, which getArtical sets; until then it is empty and only the link is sent. Over
	 * 130 chars it keeps the first 100 plus "...": 200 chars become 100+"...". Up to 130 chars it
	 * is sent whole. The link is always appended on a new line.
	 */
	private String wordLimit(){
		String ss;
		if (content.length()>130) {
			 ss = content.substring(0, 100)+"..."+"\n"+"http://t.cn/zOgSJP3";
		} else {
			 ss = content+"\n"+"http://t.cn/zOgSJP3";
		}
		
		return ss;
	}
	
	private void getArtical() {

		MapEntity artical = Base.getInformationByArticalID(artical_id);
		// A failed fetch leaves the header empty; the comments still load.
		if (artical == null) return;
		nicename = (String) artical.get(JsonObj.EUM_NICENAME);
		title = (String) artical.get(JsonObj.EUM_TITLE);
		created_at = (String) artical.get(JsonObj.EUM_CREATED_AT);
		content = (String) artical.get(JsonObj.EUM_CONTENT);
		avatar_url = (String) artical.get(JsonObj.EUM_AVATAR_URL);
		picUrl = (String) artical.get(JsonObj.EUM_PIC_URL);

		// The avatar is fetched here, off the UI thread, only to get bytes for sharing; the header
		// image is loaded separately by loadImage in the handler.
		Bitmap bmp = CommonUtil.getURLBitmap("http://api.forum-host.example/"+avatar_url);
		picture = null;
		if (bmp!=null && !bmp.equals("")) {
			picture = CommonUtil.getBitmapByte(bmp);
		}
		
		email = (String) artical.get(JsonObj.EUM_EMAIL);
		// Drops the last three characters; for example, a 19-character value keeps its first 16.
		created_at = created_at.substring(0, created_at.length()-3);
		// Views may only be touched on the UI thread, so the header fields go to the handler as
		// message 0.
		handler.sendMessage(handler.obtainMessage(0));
	}
	/**
	 * An empty list fetches the first page (id "0") and builds a new adapter. Otherwise the last
	 * loaded entry's key 46 is the cursor for the next page. Results: 1 first page, 4 first page
	 * null, 2 next page in obj (the handler appends it on the UI thread), 3 no more.
	 */
	private void getComment() {
		int what=1;
		try {

			if(commentList.isEmpty() ){
				Logger.d("content:"+content);
				getList = Base.getArticalComment(artical_id, "0");
				
				
				// A fresh adapter is built even when the fetch fails, so message 4 still has one
				// to attach, with an empty list.
				btla = new BBSTopicCommentListAdapter(this, commentList,artical_id,content,like_number,comment_number,picUrl);
				if (getList!=null) {
					commentList.addAll(getList);
					what=1;
				}else {
					what=4;
				}
			} else {
				// Entries are appended in page order, so the last one holds the newest cursor
				// value.
				comment_id = commentList.get(commentList.size()-1).getString(JsonObj.EUM_COMMENT_ID);
				getList = Base.getArticalComment(artical_id, comment_id);
				what=2;
				if (getList==null) {
					what=3;
				}
			}

		} catch (Exception e) {
			// After an exception, what keeps 1 or whatever value was already set, and a message is
			// still sent below.
			e.printStackTrace();
		}
		// Each call sends exactly one message, so the footer always leaves its loading state.
		handler.sendMessage(handler.obtainMessage(what, getList));
	}
	
	private void loadImage(final String url, final int id) {
		// A cached drawable is returned at once and applied below; otherwise the callback sets it
		// on ivHead when loading finishes.
		Drawable cacheImage = asyncImageLoader.loadDrawable(url, ivHead,  
                new AsyncImageLoader.ImageCallback() {
                    public void imageLoaded(Drawable imageDrawable, ImageView imageView,  
                            String imageUrl) {  
                        imageView.setImageDrawable(imageDrawable);
                    } 
                });
        if (cacheImage != null) {  
            ivHead.setImageDrawable(cacheImage);  
        }
	}
	/**
	 * Created in a field initializer during construction on the UI thread, so its messages run
	 * where views can be changed.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				tvNickname.setText(nicename);
				tvTitle.setText(title);
				tvCreatedAt.setText(created_at);
				loadImage("http://api.forum-host.example/"+avatar_url, R.id.bbs_topic_comment_head);
				break;
			case 1:
				pbLoading.setVisibility(View.INVISIBLE);
				txLoading.setVisibility(View.INVISIBLE);
				txLoaded.setVisibility(View.VISIBLE);
				listView.setAdapter(btla);
				break;
			case 2:
				pbLoading.setVisibility(View.INVISIBLE);
				txLoading.setVisibility(View.INVISIBLE);
				txLoaded.setVisibility(View.VISIBLE);
				// Appending here, on the UI thread, means the adapter's list only changes on the
				// thread that reads it.
				commentList.addAll((ArrayList<MapEntity>) msg.obj);
				btla.notifyDataSetChanged();
				break;
			case 3:
				pbLoading.setVisibility(View.INVISIBLE);
				txLoading.setVisibility(View.INVISIBLE);
				txLoaded.setText("评论已经获取到最后");
				txLoaded.setVisibility(View.VISIBLE);
				// Replacing both listeners with no-ops ends paging; onActivityResult calls
				// setListener to restore them.
				footerView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {}
				});

				listView.setOnScrollListener(new AbsListView.OnScrollListener(){
					public void onScrollStateChanged(AbsListView view, int scrollState){}
					public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,  
                            int totalItemCount) {  
					}
				});
				
				break;
			case 4:
				pbLoading.setVisibility(View.INVISIBLE);
				txLoading.setVisibility(View.INVISIBLE);
				txLoaded.setVisibility(View.VISIBLE);
				// Attaches the adapter built in getComment, whose list is empty here, then ends
				// paging the same way as case 3.
				listView.setAdapter(btla);
				txLoaded.setText("评论已经获取到最后");
				txLoaded.setVisibility(View.VISIBLE);
				footerView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {}
				});

				listView.setOnScrollListener(new AbsListView.OnScrollListener(){
					public void onScrollStateChanged(AbsListView view, int scrollState){}
					public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,  
                            int totalItemCount) {  
					}
				});
				break;
			}
		}
	};

	
	@Override
	protected void onActivityResult(int requestCode, int reultCode, Intent data) {
		switch (reultCode) {
		case Activity.RESULT_OK:
			// A new empty list makes getComment reload from the first page and rebuild the
			// adapter, so the new comment appears; paging and its footer text start again.
			commentList = new ArrayList<MapEntity>();
			// Reinstalls the footer and scroll listeners, which cases 3 and 4 may have replaced
			// with no-ops.
			setListener();
			txLoaded.setText("点击加载更多");
			refresh();
			break;
		}
		super.onActivityResult(requestCode, reultCode, data);
	}
	public void refresh() {
		// Shows the loading state before the fetch starts; the message from getComment hides it
		// again.
		pbLoading.setVisibility(View.VISIBLE);
		txLoading.setVisibility(View.VISIBLE);
		txLoaded.setVisibility(View.INVISIBLE);
		new Thread(new Runnable() {
			public void run() {
				getComment();
			}
		}).start();
	}
	
	private View view;
	
	private ImageButton img_btn_sina;
	private ImageButton img_btn_tengxun;
	private ImageButton img_btn_renren;
	private ImageButton img_btn_login_out;
	


	private byte[] picture;
	
	private PopupWindow share_pop;
	
	@SuppressWarnings("deprecation")
	private void initPopupWindow() { //取得pop
		
		view = getLayoutInflater().inflate(R.layout.pop_share, null);
		// Passing true makes the popup focusable, and the setFocusable(false) call below then
		// turns that off. update applies these changes to the popup.
		share_pop = new PopupWindow(view, LayoutParams.FILL_PARENT,LayoutParams.WRAP_CONTENT, true);
		share_pop.setAnimationStyle(R.style.wheel_anim);
		share_pop.setOutsideTouchable(true);
		share_pop.setFocusable(false);

		ColorDrawable dw = new ColorDrawable(0xFF444444);
		share_pop.setBackgroundDrawable(dw);
		share_pop.update();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back dismisses an open popup and also closes the activity in the same press.
		if( keyCode == KeyEvent.KEYCODE_BACK){
			if (share_pop.isShowing()) {
				share_pop.dismiss();	
			}
			finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
