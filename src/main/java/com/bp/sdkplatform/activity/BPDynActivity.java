/*
 * Shows a feed of posts one at a time and lets the user page through them, follow a post's author
 * and praise a post. initData asks BPHttpAction for the first page and for the follow list, and
 * each reply comes back to the main-thread handler. The handler parses the JSON, appends new posts
 * to allDynList and followed uids to rUidList, then calls changeContent. changeContent copies the
 * post at index into dynList, the one-item list the adapter draws, sets its follow flag and
 * updates the praise button. Paging past the last loaded post requests more posts after that
 * post's id.
 */
package com.bp.sdkplatform.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.ListView;

import com.bp.sdkplatform.chat.BPWhats;
import com.bp.sdkplatform.common.BPCommonBottonView;
import com.bp.sdkplatform.common.BPCommonTitleView;
import com.bp.sdkplatform.constant.BPConstant;
import com.bp.sdkplatform.dao.BPDyn;
import com.bp.sdkplatform.dao.BPResult;
import com.bp.sdkplatform.dao.Comment;
import com.bp.sdkplatform.dao.Praise;
import com.bp.sdkplatform.entry.BPPlatformEntry;
import com.bp.sdkplatform.util.BPHttpAction;
import com.bp.sdkplatform.util.BPUserInfo;
import com.bp.sdkplatform.util.DialogUtil;
import com.bp.sdkplatform.util.MResource;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class BPDynActivity extends Activity {
	
	private Context context = null;
	
	private BPCommonTitleView commonTitleView = null;
	
	private BPCommonBottonView commonBottonView = null;
	
	private ListView			listView = null;
	
	/**
	 * Draws only dynList, so a change to allDynList shows only after changeContent copies an item
	 * across.
	 */
	private BPDynAdapter adapter = null;
	
	/**
	 * Holds at most the one shown post, and is the same list object the adapter reads, so
	 * changeContent edits it in place and does not replace it.
	 */
	private ArrayList<BPDyn> dynList = new ArrayList<BPDyn>();
	
	/**
	 * Every post loaded so far, in load order with no duplicates by BPDyn equality, and index
	 * points into it.
	 */
	private ArrayList<BPDyn> allDynList = new ArrayList<BPDyn>();
	
	/**
	 * Uids the user follows, filled from the relation replies and from each successful follow;
	 * repeated relation loads can add the same uid more than once, which only matters for contains
	 * checks.
	 */
	private ArrayList<String> rUidList = new ArrayList<String>();
	
	/**
	 * Index in allDynList of the shown post; it stays below allDynList.size() once posts exist.
	 */
	private int index = 0;
	/** The item whose praise request is on its way. */
	private BPDyn praisedDyn = null;
	
	private DialogUtil mDialogUtil = null;
	
	/**
	 * Bound to the main looper, so replies from BPHttpAction can touch views and shared lists here
	 * without extra locking.
	 */
	Handler handler = new Handler(Looper.getMainLooper()) {
		
		@Override
		public void handleMessage(Message msg) {
			
			// Runs before the switch, so the loading dialog closes on whichever reply arrives
			// first, including a relation reply that comes before the posts.
			dismissLoading();
			switch(msg.what) {
			// dynamics loaded
			case BPWhats.GET_DYNAMIC:
				String result = String.valueOf(msg.obj);
				ArrayList<BPDyn> newGetDynList = parseDynamic(result);
				int oldSize = allDynList.size();
				allDynList.addAll(newGetDynList);
				int newSize = allDynList.size();
				// Equal sizes mean this page added nothing, either because every post was already
				// loaded or because parsing failed; for example 10 posts before and 10 after
				// disables paging down.
				if(newSize == oldSize) {
					commonBottonView.setPageDownEnabled(false);
				}
				else {
					commonBottonView.setPageDownEnabled(true);
				}
				if(allDynList.isEmpty()) {
					commonBottonView.setPageDownImageBackgroundResource(MResource.findDrawable(context, "bp_page_down_p"));
				}
				else {
					commonBottonView.setPageDownImageBackgroundResource(MResource.findDrawable(context, "bp_page_down_selector"));
					// Shows index again rather than moving on; after a load-more the user is still
					// on the former last post and must press down again to reach the new ones.
					changeContent(index);
					setPageIndex(allDynList, index);
					commonBottonView.setPraiseEnabled(true);
				}
				break;
				
			// relations loaded
			case BPWhats.RELATION:
				String relationResult = String.valueOf(msg.obj);
				ArrayList<String> ridList = parseRelation(relationResult);
				rUidList.addAll(ridList);
				// The dynamics may have come first: the shown item gets its relation now.
				if(!allDynList.isEmpty()) {
					changeContent(index);
				}
				break;
				
			// attention added
			case BPWhats.ADD_ATTENTION:
				// Unlike the other cases, this reply carries a BPResult and not a string.
				BPResult bpResult = (BPResult) msg.obj;
				String attentionResult = bpResult.getResult();
				if("1".equals(attentionResult)) {
					String rid = bpResult.getRid();
					rUidList.add(rid);
					int size = allDynList.size();
					// Marks every loaded post by the followed author, not just the shown one, so
					// the flag is already right on any of that author's posts.
					for (int i = 0; i < size; i++) {
						BPDyn dyn = allDynList.get(i);
						String uid = dyn.getUid();
						if(uid.equals(rid)) {
							dyn.setRelation("0");
						}
					}
					adapter.notifyDataSetChanged();
				}
				break;
				
			// dynamic praised
			case BPWhats.PRAISE_DYNAMIC:
				String praiseDynamicResult = String.valueOf(msg.obj);
				parsePraiseDynmic(praiseDynamicResult);
				break;
				
			default:
				break;
			}
			
		}
		
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The views must exist before initData runs, because the handler's replies use
		// commonBottonView and the adapter.
		super.onCreate(savedInstanceState);
		context = this;
		setContentView(MResource.findLayout(context, "bp_dyn_view"));
		overridePendingTransition(MResource.findAnim(context, "bp_slide_in_from_bottom"), MResource.findAnim(context, "bp_no_change_animation"));
		BPPlatformEntry.getInstance().initScreenOrientation(context);
		initViews();
		showLoading();
		initData();
	}
	
	private void initViews() {
		commonTitleView = (BPCommonTitleView) findViewById(MResource.findViewId(context, "bp_common_title_view"));
		commonTitleView.setLeftBtnText("回游戏");
		commonTitleView.setCenterTitle("心得");
		commonTitleView.setRightBtnText("写一条");
		
		commonTitleView.setLeftBtnOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		commonTitleView.setRightBtnOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context, BPPublicActivity.class);
				intent.putExtra("tag", BPConstant.BP_TAG_SHARE);
				startActivity(intent);
			}
		});
		
		commonBottonView = (BPCommonBottonView) findViewById(MResource.findViewId(context, "bp_common_botton_view"));
		// Starts on the pressed-looking image because index 0 has nothing before it.
		commonBottonView.setPageUpImageBackgroundResource(MResource.findDrawable(context, "bp_page_up_p"));
		// Stays disabled until the first page loads, so praising cannot start before a post
		// exists.
		commonBottonView.setPraiseEnabled(false);
		
		listView = (ListView) findViewById(MResource.findViewId(context, "bp_dyn_listview"));
		
		adapter = new BPDynAdapter(context, dynList);
		adapter.setAddAttentionListener(attentionListener);
		adapter.setPhotoListener(photoListener);
		listView.setAdapter(adapter);
		
		commonBottonView.setPageUpOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				onPageUp();
			}
		});
		
		
		commonBottonView.setPageDownOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				onPageDown();
			}
		});
		
		commonBottonView.setPraiseOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				if(!allDynList.isEmpty()) {
					if(index < allDynList.size()) {
						BPDyn dynamic = allDynList.get(index);
						String dynamicId = dynamic.getId();
						// Keeps the post, so the reply updates this post even if the user has
						// paged away before it arrives.
						praisedDyn = dynamic;
						BPHttpAction.praiseDyn(dynamicId, handler);
					}
				}
			}
		});
		
		commonBottonView.setRefreshOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Only redraws the current row; no network request is made.
				adapter.notifyDataSetChanged();
				
			}
		});
		
	}
	
	private void initData() {
		// The two requests run at once and their replies can come in either order, so the RELATION
		// case also refreshes the shown post.
		BPHttpAction.getDynamic("1", "0", handler);
		BPHttpAction.getRelation(handler);
	}
	
	private void onPageUp() {
		
		boolean isEmpty = allDynList.isEmpty();
		if(!isEmpty) {
			// At index 0 nothing moves; only the page-up image changes to the inactive one.
			int upIndex = index - 1;
			if(upIndex >= 0) {
				index = upIndex;
				changeContent(index);
				setPageIndex(allDynList, index);
				commonBottonView.setPageUpImageBackgroundResource(MResource.findDrawable(context, "bp_page_up_selctor"));
			}
			else {
				commonBottonView.setPageUpImageBackgroundResource(MResource.findDrawable(context, "bp_page_up_p"));
			}
			// Moving up always leaves a post after the current one, so paging down is turned back
			// on.
			commonBottonView.setPageDownEnabled(true);
			commonBottonView.setPageDownImageBackgroundResource(MResource.findDrawable(context, "bp_page_down_selector"));
		}
	}
	
	private void onPageDown() {
		
		boolean isEmpty = allDynList.isEmpty();
		if(!isEmpty) {
			int nextIndex = index + 1;
			int size = allDynList.size();
			// Example: with 3 posts and index 2, nextIndex 3 is not below 3, so the next page is
			// requested after the id of post 2.
			if(nextIndex < size) {
				index = nextIndex;
				changeContent(index);
				setPageIndex(allDynList, index);
				commonBottonView.setPageDownImageBackgroundResource(MResource.findDrawable(context, "bp_page_down_selector"));
			}
			else {
				// at the last loaded item: load more after it
				showLoading();
				BPDyn dynamic = allDynList.get(size - 1);
				String dynamicId = dynamic.getId();
				BPHttpAction.getDynamic("2", dynamicId, handler);
				// Follow list is fetched again with each new page, and its uids are appended to
				// rUidList.
				BPHttpAction.getRelation(handler);
				commonBottonView.setPageDownImageBackgroundResource(MResource.findDrawable(context, "bp_page_down_p"));
			}
			commonBottonView.setPageUpImageBackgroundResource(MResource.findDrawable(context, "bp_page_up_selctor"));
		}
	}
	
	/**
	 * newIndex must be a valid index of allDynList.
	 */
	private void changeContent(int newIndex) {
		BPDyn bpDyn = allDynList.get(newIndex);
		String uid = bpDyn.getUid();
		// Sets the follow flag from rUidList each time a post is shown: "0" when the author is
		// followed, "1" when not, which is the meaning the adapter reads.
		if(rUidList.contains(uid)) {
			bpDyn.setRelation("0");
		}
		else {
			bpDyn.setRelation("1");
		}
		dynList.clear();
		dynList.add(bpDyn);
		adapter.notifyDataSetChanged();
		
		checkPraise(bpDyn);
	}
	
	private void setPageIndex(ArrayList<BPDyn> newDynmicList, int index) {
		int size = allDynList.size();
		// One-based page label from allDynList's size; index 0 of 5 posts gives "1/5".
		String indexFlag = new StringBuilder().append(index + 1).append("/").append(size).toString();
		commonBottonView.setPageIndexText(indexFlag);
	}
	
	/**
	 * Praise is allowed unless the current user's uid is already in the post's praise list.
	 */
	private void checkPraise(BPDyn bpDyn) {
		
		ArrayList<Praise> praiseList = bpDyn.getPraiseList();
		if(praiseList.isEmpty()) {
			commonBottonView.setPraiseEnabled(true);
			commonBottonView.setPraiseImageBackgroundResource(MResource.findDrawable(context, "bp_praise_selector"));
		}
		else {
			// The probe has only the current user's uid set, so whether contains finds a match
			// depends on how Praise defines equality.
			Praise praise = new Praise();
			praise.setUid(BPUserInfo.getInstance().getUid());
			if(praiseList.contains(praise)) {
				commonBottonView.setPraiseEnabled(false);
				commonBottonView.setPraiseImageBackgroundResource(MResource.findDrawable(context, "bp_praised"));
			}
			else {
				commonBottonView.setPraiseEnabled(true);
				commonBottonView.setPraiseImageBackgroundResource(MResource.findDrawable(context, "bp_praise_selector"));
			}
		}
	}
	
	/**
	 * Returns only posts not yet in allDynList; the caller appends them.
	 */
	private ArrayList<BPDyn> parseDynamic(String dynamicResult) {
		
		ArrayList<BPDyn> dynamicList = new ArrayList<BPDyn>();
		
		try {
			JSONObject jsonObject = new JSONObject(dynamicResult);
			int result = jsonObject.getInt("result");
			// Any result other than 1 gives an empty list, which the handler treats as a page with
			// nothing new.
			if(1 == result) {
				JSONArray jsonArray = jsonObject.getJSONArray("json");
				int length = jsonArray.length();
				for (int i = 0; i < length; i++) {
					
					JSONObject dynObj = jsonArray.getJSONObject(i);
					
					String id = dynObj.getString("id");
					String uid = dynObj.getString("uid");
					String nickname = dynObj.getString("nickname");
					String userImage = dynObj.getString("userImage");
					String authenticate = dynObj.getString("authenticate");
					String praiseCount = dynObj.getString("praiseCount");
					String commentCount = dynObj.getString("commentCount");
					String sound = dynObj.getString("sound");
					String soundLength = dynObj.getString("soundLength");
					String createTime = dynObj.getString("createTime");
					String labelType = dynObj.getString("labelType");
					String labelName = dynObj.getString("labelName");
					String dataType = dynObj.getString("dataType");
					String isPublic = dynObj.getString("isPublic");
					String status = dynObj.getString("status");
					String isTop = dynObj.getString("isTop");
					String longitude = dynObj.getString("longitude");
					String latitude = dynObj.getString("latitude");
					String location = dynObj.getString("location");					
					String content = dynObj.getString("content");					
					// Comments, praises and photos are nested arrays; a missing key here throws
					// and ends the loop.
					JSONArray commentArray = dynObj.getJSONArray("commentJson");
					JSONArray praiseArray = dynObj.getJSONArray("praiseJson");
					JSONArray photoArray = dynObj.getJSONArray("json");
					
					ArrayList<Comment> commentList = parseComments(commentArray);
					
					ArrayList<Praise> praiseList = parsePraise(praiseArray);
					
					ArrayList<String> photoList = parsePhotos(photoArray);
					
					BPDyn dynamic = new BPDyn();
					dynamic.setId(id);
					dynamic.setUid(uid);
					dynamic.setNickName(nickname);
					dynamic.setUserImage(userImage);
					dynamic.setAuthenticate(authenticate);
					dynamic.setPraiseCount(praiseCount);
					dynamic.setCommentCount(commentCount);
					dynamic.setSound(sound);
					dynamic.setSoundLength(soundLength);
					dynamic.setCreateTime(createTime);
					dynamic.setLabelType(labelType);
					dynamic.setLabelName(labelName);
					dynamic.setDataType(dataType);
					dynamic.setIsPublic(isPublic);
					dynamic.setStatus(status);
					dynamic.setIsTop(isTop);
					dynamic.setLongitude(longitude);
					dynamic.setLatitude(latitude);
					dynamic.setLocation(location);
					dynamic.setContent(content);
					dynamic.setCommentList(commentList);
					dynamic.setPraiseList(praiseList);
					dynamic.setPhotos(photoList);
					
					// Without this check, a post already loaded could be appended again.
					if(!allDynList.contains(dynamic)) {
						dynamicList.add(dynamic);
					}
				}
			}
			
		} catch (Exception e) {
			// Since posts are added one by one, an exception keeps the posts parsed before the
			// failing one.
			e.printStackTrace();
		}
		
		return dynamicList;
	}
	
	
	/**
	 * Errors are caught silently, so a bad entry cuts the list short at that point without failing
	 * the post.
	 */
	private ArrayList<Comment> parseComments(JSONArray commentArray) {
		
		ArrayList<Comment> commentList = new ArrayList<Comment>();
		
		try {
			int length = commentArray.length();
			for (int i = 0; i < length; i++) {
				
				JSONObject jsonObject = commentArray.getJSONObject(i);
				
				String type = jsonObject.getString("type");
				String commentId = jsonObject.getString("commentId");
				String uid = jsonObject.getString("uid");
				String nickname = jsonObject.getString("nickname");
				
				String content = jsonObject.getString("content");
				String createTime = jsonObject.getString("createTime");
				
				Comment comment = new Comment();
				comment.setType(type);
				comment.setCommentId(commentId);
				comment.setUid(uid);
				comment.setNickname(nickname);
				comment.setContent(content);
				comment.setCreateTime(createTime);
				
				commentList.add(comment);
			}
		} catch (Exception e) {
		}
		
		return commentList;
	}
	
	/**
	 * Like parseComments, a failure keeps only the praises read before it.
	 */
	private ArrayList<Praise> parsePraise(JSONArray praiseArray) {
		ArrayList<Praise> praiseList = new ArrayList<Praise>();
		try {
			int length = praiseArray.length();
			for (int i = 0; i < length; i++) {
				
				JSONObject jsonObject = praiseArray.getJSONObject(i);
				
				String uid = jsonObject.getString("uid");
				String nickname = jsonObject.getString("nickname");
				String image = jsonObject.getString("image");
				
				Praise praise = new Praise();
				praise.setUid(uid);
				praise.setNickname(nickname);
				praise.setImage(image);
				
				praiseList.add(praise);
			}
		} catch (Exception e) {
		}
		return praiseList;
	}
	
	
	/**
	 * Each photo entry is an object, and only its "image" field is kept.
	 */
	private ArrayList<String> parsePhotos(JSONArray photoArray) {
		
		ArrayList<String> photoList = new ArrayList<String>();
		
		try {
		int length = photoArray.length();
		for (int i = 0; i < length; i++) {
			
			JSONObject jsonObject = photoArray.getJSONObject(i);
			String image = jsonObject.getString("image");
			photoList.add(image);			
		}
		} catch (Exception e) {
		}
		return photoList;
	}
	
	/**
	 * The relation reply is a bare JSON array and not an object with a result code; each entry
	 * gives one followed uid under "rid".
	 */
	private ArrayList<String> parseRelation(String relationJson) {
		
		ArrayList<String> ridList = new ArrayList<String>();
		try {
			JSONArray jsonArray = new JSONArray(relationJson);
			int length = jsonArray.length();
			for (int i = 0; i < length; i++) {
				String rid = jsonArray.getJSONObject(i).getString("rid");
				ridList.add(rid);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return ridList;
	}
	
	/**
	 * The praise is added to the praised item when the reply arrives, even if another item is shown
	 * by then. Then checkPraise sets the button for the shown item, disabled if it is praised.
	 */
	private void parsePraiseDynmic(String praiseDynJson) {
		
		try {
			int result = new JSONObject(praiseDynJson).getInt("result");
			if(1 == result) {
				Praise praise = new Praise();
				praise.setUid(BPUserInfo.getInstance().getUid());
				BPDyn dynamic = praisedDyn;
				ArrayList<Praise> praises = dynamic.getPraiseList();
				// Only the local praise list grows; praiseCount is left as the server sent it.
				praises.add(praise);
				checkPraise(allDynList.get(index));
			}
		} catch (Exception e) {
		}
		
	}
	
	/**
	 * Opens the preview screen with the whole photo list of the post and the tapped position.
	 */
	BPPhotoListener photoListener = new BPPhotoListener() {
		
		@Override
		public void onPhotoClickListener(ArrayList<String> photoList, int position) {
			Intent intent = new Intent(context, BPPublicActivity.class);
			intent.putExtra("tag", BPConstant.BP_TAG_IMAGE_PREVIEW);
			intent.putStringArrayListExtra("photolist", photoList);
			intent.putExtra("position", position);
			startActivity(intent);
		}
	};
	
	View.OnClickListener attentionListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			
			// The tag is the author uid that the adapter stores on the follow button.
			String rid = (String) v.getTag();
			String uid = BPUserInfo.getInstance().getUid();
			// Does not send a follow request for the user's own posts.
			if(!uid.equals(rid)) {
				BPHttpAction.addAttention(rid, handler);
			}
		}
	};
	
	private void showLoading() {
		// Created on first use and reused for every later show and hide.
		if(mDialogUtil == null) {
			mDialogUtil = new DialogUtil();
		}
		mDialogUtil.showLoading(context, "加载中...");
	}
	
	private void dismissLoading() {
		if(mDialogUtil != null) {
			mDialogUtil.hideLoading();
		}
	}
	

}
