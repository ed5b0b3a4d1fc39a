/*
 * Shows the current user's originality items in a pull-to-refresh list. The first page is drawn
 * from a cached JSON string and then reloaded from the server through APIClient.getCreations, and
 * mPage records the last page so load-more can ask for the next one. Loading needs OSS info in
 * Constants, so when it is missing oriManager fetches it first and then loads page 1. The header
 * bar starts creation screens for each media kind, and their results come back through
 * onActivityResult by request code, mostly as a refresh. Audio playback state lives in mMediaPlay
 * and itemId, and the adapter reads it back through its Listener to draw each row.
 */
package com.pelrenia.originalitytreasure.ui.main.originalities;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.RelativeLayout;

import com.jalneto.enterprise.R;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.ixdavan.lib.http.AsyncHttpResponseHandler;
import com.ixdavan.lib.http.TextHttpResponseHandler;
import com.qd.videorecorder.FFmpegRecorderActivity;
import com.pelrenia.originalitytreasure.Constants;
import com.pelrenia.originalitytreasure.api.APIClient;
import com.pelrenia.originalitytreasure.api.database.DBManager;
import com.pelrenia.originalitytreasure.api.response.BaseResponse;
import com.pelrenia.originalitytreasure.base.BaseActivity;
import com.pelrenia.originalitytreasure.cache.CacheManager;
import com.pelrenia.originalitytreasure.model.OriginalityItem;
import com.pelrenia.originalitytreasure.multimedia.HomeMediaPlayManager;
import com.pelrenia.originalitytreasure.multimedia.PictureShowAct;
import com.pelrenia.originalitytreasure.multimedia.VideoPlayerAct;
import com.pelrenia.originalitytreasure.network.HttpHanderUtil;
import com.pelrenia.originalitytreasure.network.StatusMsg;
import com.pelrenia.originalitytreasure.ui.album.AlbumActivity;
import com.pelrenia.originalitytreasure.ui.album.Bimp;
import com.pelrenia.originalitytreasure.ui.album.ImageItem;
import com.pelrenia.originalitytreasure.ui.localvideo.LocalVideoListAct;
import com.pelrenia.originalitytreasure.ui.main.mine.order.BaseOrderFragment;
import com.pelrenia.originalitytreasure.ui.testify.CreateAudioOriginalityAct;
import com.pelrenia.originalitytreasure.ui.testify.CreateDocumentOriginalityAct;
import com.pelrenia.originalitytreasure.ui.testify.CreatePictureOriginalityAct;
import com.pelrenia.originalitytreasure.ui.testify.CreateTextOriginalityAct;
import com.pelrenia.originalitytreasure.ui.testify.CreateVideoOriginalityAct;
import com.pelrenia.originalitytreasure.ui.testify.NoCertListAct;
import com.pelrenia.originalitytreasure.ui.user.LoginAct;
import com.pelrenia.originalitytreasure.util.AlertDialogUtil;
import com.pelrenia.originalitytreasure.util.DownloadUtils;
import com.pelrenia.originalitytreasure.util.HttpStateUtil;
import com.pelrenia.originalitytreasure.util.ImageUtil;
import com.pelrenia.originalitytreasure.util.LogUtils;
import com.pelrenia.originalitytreasure.util.ResponseUtil;
import com.pelrenia.originalitytreasure.util.TaskUtils;
import com.pelrenia.originalitytreasure.util.Util;
import com.pelrenia.originalitytreasure.widget.HeaderView;
import com.pelrenia.originalitytreasure.widget.ListViewHeader;
import com.pelrenia.originalitytreasure.widget.PullRefreshListView;

import java.io.File;
import java.util.Date;
import java.util.List;

/**
 * 我的原创
 * 
 */
public class OriginalitiesFrag extends BaseOrderFragment {

	/**
	 * Handler of the list request in flight: loadData's onPreExecute cancels the previous one and
	 * stores itself, onFinish clears it, and onDestroy cancels it.
	 */
	private AsyncHttpResponseHandler mHttpHandler;

	/**
	 * 当前page
	 */
	private int mPage;
	private PullRefreshListView mListView;
	private ListViewHeader listViewHeader;
	private OriginalityListAdapter mAdapter;
	private RelativeLayout mNoDataLayout;
	/**
	 * Item last tapped in the list, passed to the details screen with request code 1.
	 */
	private OriginalityItem mTmp;
	/**
	 * Makes updateUI show the testify state bar only on its first call, whether the data came from
	 * cache or network.
	 */
	private boolean isLoadingFirst = true;
	private OriginalitiesFragManager oriManager;
	
	private HomeMediaPlayManager mMediaPlay;
	/**
	 * Id of the item whose audio was last started; the adapter reads it through getId to mark the
	 * playing row.
	 */
	private String itemId;
    
    private HeaderView titleView;	

	@Override
	protected int getContentView() {
		return R.layout.frag_originalities;
	}

	/**
	 * initView must run before setViewListener, because the listeners attach to the views and
	 * objects created there.
	 */
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		initView(view);	  	
		setViewListener();
		
		// Offline, only the cache is shown, and an empty cache reveals the no-data layout.
		if(!HttpStateUtil.isConnect(getActivity())) {
		    loadCacheData(false);
		    showShortToast(R.string.tip_net_no_collect);
		} else {
		    // Online, cached rows are shown at once, but an empty cache does not show the no-data
		    // layout, since the network load follows.
		    loadCacheData(true);
		    //判断是否已经持有了OssInfo，如果有就直接加载数据，否则重新获取OssInfo
		    if(Constants.getOssInfo() != null) {
		        mListView.triggerRefresh(true);
		    } else {
		        // Without OSS info the list is not loaded until it arrives; on failure nothing
		        // more happens here.
		        oriManager.getOSSInfo(new OriginalitiesFragManager.OnPerformFinishedListener() {

                    @Override
                    public void onSuccess() {
                        loadData(1);
                    }

                    @Override
                    public void onFailure() {                       
                    }
                });
		    }
		}
	}
	
	/**
	 * The "originalitiesList" key is written by loadData only for page 1, so the cache always
	 * holds a first page and is drawn as page 1, clearing the adapter.
	 */
	private void loadCacheData(boolean isNetConnected) {
	    String jsonDataString = CacheManager.getInstance().get("originalitiesList");
	    if (TextUtils.isEmpty(jsonDataString)) {
            if(!isNetConnected) {
                if(mNoDataLayout.getVisibility() != View.VISIBLE) {
                    mNoDataLayout.setVisibility(View.VISIBLE);
                }
            }
        } else {
            BaseResponse<List<OriginalityItem>> response = new Gson().fromJson(jsonDataString, new TypeToken<BaseResponse<List<OriginalityItem>>>(){}.getType());
            if(!isNetConnected && response == null){
                if(mNoDataLayout.getVisibility() != View.VISIBLE) {
                    mNoDataLayout.setVisibility(View.VISIBLE);
                }
            } else {
                // Only a positive total updates the UI; for example a cached total of "0" leaves
                // the list and the no-data layout as they are.
                if (Util.String2Int(response.getTotal()) > 0) {
                    updateUI(response, 1);
                }
            }
        }
	}

	private void initView(View view) {
	    titleView = (HeaderView) view.findViewById(R.id.header);
		initHeader(titleView);
		mListView = (PullRefreshListView) view.findViewById(R.id.lv_pull_refresh);
		
		listViewHeader = new ListViewHeader(getActivity());
		mNoDataLayout = (RelativeLayout) view.findViewById(R.id.rl_no_data);
		mMediaPlay = new HomeMediaPlayManager();
		mAdapter = new OriginalityListAdapter(getActivity());
		// The host activity must be a BaseActivity for this cast to succeed.
		oriManager = new OriginalitiesFragManager((BaseActivity)getActivity());
	}
	
	private void setViewListener() {
		// Every creation screen started from this bar returns with request code 3, except the
		// camera (5) and the recorder (4), which come back first for an extra step.
		listViewHeader.showTestifyBar();
		listViewHeader.setOnTestifyBarListener(new ListViewHeader.OnTestifyBarClickListener() {
			
			@Override
			public void testifyText() {
				startActivityForResult(CreateTextOriginalityAct.newIntent(getActivity()), 3);
			}
			
			@Override
			public void testifyImage() {
				oriManager.showImageResourcePop(new OriginalitiesFragManager.OnClickSourceMenuListener() {
					
					@Override
					public void click(int position, Object tag) {
						// Position 0 is the camera: the menu passes the capture intent as tag, and
						// its result is handled as request 5; position 1 picks from the album.
						switch (position) {
						case 0:
							if (tag != null && tag instanceof Intent) {
								startActivityForResult((Intent) tag, 5);
							}
							break;
						case 1:
							startActivityForResult(AlbumActivity.newIntent(getActivity(),1), 3);
							break;
						default:
							break;
						}
					}
				});
			}
			
			@Override
			public void testifyAudio() {
				startActivityForResult(CreateAudioOriginalityAct.newIntent(getActivity()), 3);
			}
			
			@Override
			public void testifyVideo() {
			    oriManager.showVideoResourcePop(new OriginalitiesFragManager.OnClickSourceMenuListener() {					
					
					@Override
					public void click(int position, Object tag) {
						// Position 0 records a new video, whose returned path case 4 hands to
						// CreateVideoOriginalityAct; position 1 picks a local video.
						switch (position) {
						case 0:
							startActivityForResult(new Intent(getActivity(),FFmpegRecorderActivity.class), 4);						
							break;
						case 1:
							startActivityForResult(LocalVideoListAct.newIntent(getActivity(), 1), 3);
							break;
						default:
							break;
						}
					}
				});
			}

			@Override
			public void testifyLocalFile() {
				startActivityForResult(CreateDocumentOriginalityAct.newIntent(getActivity()), 3);
			}
		});
		
		// Each playback event only redraws the list, so rows recompute their play state from the
		// adapter listener below.
		mMediaPlay.setListener(new HomeMediaPlayManager.IListener() {
			
			@Override
			public void onPrepared() {
				mAdapter.notifyDataSetChanged();
			}
			
			@Override
			public void onPrepare() {
				mAdapter.notifyDataSetChanged();
			}
			
			@Override
			public void onError() {
				showShortToast(R.string.tensity_failure_play_audio);
				mAdapter.notifyDataSetChanged();
			}

			@Override
			public void onStop() {
				mAdapter.notifyDataSetChanged();
			}

			@Override
			public void onCompletion(boolean complete) {
				mAdapter.notifyDataSetChanged();
			}
		});
		
		// The adapter asks these for playing state, URL, md5 tag and item id to decide which row
		// shows as playing.
		mAdapter.setListener(new OriginalityListAdapter.Listener() {
            
            @Override
            public boolean isPlay() {
                return mMediaPlay.isPlaying();
            }
            
            @Override
            public String getPlayUrl() {
                return mMediaPlay.getPlayingUrl();
            }
            
            @Override
            public String getMd5() {
                return mMediaPlay.getTag();
            }

			@Override
			public String getId() {
				return itemId;
			}
        });
		
		mAdapter.setClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View view) {
                OriginalityItem origin = (OriginalityItem) view.getTag();
                if (origin != null) {
                    // Type codes: 1 downloads or opens a file, 2 shows a picture, 3 plays audio
                    // inline, 4 plays video; any other value does nothing.
                    switch (Util.String2Int(origin.getType())) {
                        case 1:
                            DownloadUtils.downloadOrOpenFile(
                                    (BaseActivity) getActivity(), origin.getLocation(), origin.getMd5());
                            break;
                        case 2:
                            // Audio is stopped before leaving for the picture or video screen.
                            stopMediaPlay();
                            startActivity(PictureShowAct.newIntent(getActivity(),
                                     origin.getMd5(), origin.getLocation() , false));                            
                            break;
                        case 3:
                            // Tapping the item that is already playing stops it and ends here,
                            // which makes the tap a toggle; tapping another item stops the current
                            // one and goes on to start the new one.
                            if(mMediaPlay.isPlaying() ) {
                            	if (origin.getId().equals(itemId)) {
                            		mMediaPlay.stopPlay();
    								break;
    							}else {
    								mMediaPlay.stopPlay();
    							}
                            }
                            
                            // 初始化
                            mMediaPlay.setPlayingUrl(origin.getLocation());
                            // URL, md5 tag and id are recorded before starting, so the adapter can
                            // match the row while it prepares.
                            mMediaPlay.setTag(origin.getMd5());
                            itemId = origin.getId();
                            
                            // A local copy found by md5 is preferred; if its path is known but the
                            // file is gone, the remote location is streamed instead.
                            String url = Util.getLocalUrl(origin.getMd5());
                            if(!TextUtils.isEmpty(url)) {
                                mMediaPlay.stopPlay();
                            	File file = new File(url);
                        		if (file.exists()) {
                        			mMediaPlay.startPlay(url);
                        			mMediaPlay.setPlaying(true);
                        		}else{
                        			if(!TextUtils.isEmpty(origin.getLocation())){
                        				mMediaPlay.startPlay(origin.getLocation());
                        				mMediaPlay.setPlaying(true);
                        			}
                        		}
                        	} else {
                        		// With no local copy, the remote location is played when it equals
                        		// the playing URL; since that URL was just set to
                        		// origin.getLocation() above, a location "x" matches "x" and plays
                        		// whenever it is non-empty.
                        		if (!TextUtils.isEmpty(origin.getLocation()) && origin.getLocation().equals(mMediaPlay.getPlayingUrl())) {
            						            						
                                	mMediaPlay.stopPlay(); 
                                	mMediaPlay.startPlay(origin.getLocation());
                                	mMediaPlay.setPlaying(true);
            					}
                        	}
                            break;
                        case 4:
                            stopMediaPlay();
                            startActivity(VideoPlayerAct.getIntent(getActivity() , origin.getMd5(), origin.getLocation()));                            
                            break;
                    }
                }
            }
        });
		
		mListView.addHeaderView(listViewHeader);
		mListView.setAdapter(mAdapter);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                    int position, long id) {
                // The first two positions belong to header rows and are ignored, so position 2
                // maps to adapter item 0.
                if (position >= 2) {
                    // 根据加了header view的总list作的判断，如果多添加了header，那么这里还要向前移位
                    mTmp = (OriginalityItem) mAdapter.getItem(position - 2);
                    if (mTmp != null) {                        		
                        // Request code 1 lets the details screen return edits that patch this row
                        // in place.
                        startActivityForResult(
                                OriginalityDetailsAct.newIntent(
                                        getActivity(), mTmp),1);
                    }                   
                }
            }
        });

		mListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view,
                    int position, long id) {
                // A long press on an item asks for confirmation, deletes it on the server, and
                // refreshes the whole list on success; it is consumed only when an item exists.
                if (position >= 2) {
                    final OriginalityItem item = (OriginalityItem) mAdapter
                            .getItem(position - 2);
                    if (item != null) {
                        AlertDialogUtil.optionDialog(
                                getActivity(), item.getName(),
                                R.string.common_delete,
                                new AlertDialogUtil.AlertListener() {

                                    @Override
                                    public void onSuccess(String content) {
                                        oriManager.delOri(item.getId(), new OriginalitiesFragManager.OnPerformFinishedListener() {
                                            
                                            @Override
                                            public void onSuccess() {
                                                refreshFragment();                                                                                            
                                            }
                                            
                                            @Override
                                            public void onFailure() {
                                            }
                                        });
                                    }
                                });
                        return true;
                    }
                }
                return false;
            }
		});
		mListView.setPullRefreshListener(new PullRefreshListView.PullRefreshListener() {
			
			@Override
			public void onListViewRefresh() {
				// Offline, the refresh indicator is closed at once so it does not stay spinning.
				if(!HttpStateUtil.isConnect(getActivity())) {
					showShortToast(R.string.tip_net_no_collect);
					mListView.onRefreshComplete(null);
				} else {
					//判断是否已经持有了OssInfo，如果有就直接加载数据，否则重新获取OssInfo
				    if(Constants.getOssInfo() != null) {
				        loadData(1);
				    } else {
				        oriManager.getOSSInfo(new OriginalitiesFragManager.OnPerformFinishedListener() {

	                        @Override
	                        public void onSuccess() {
	                            loadData(1);
	                        }

	                        @Override
	                        public void onFailure() {
	                        	// If the OSS fetch fails, both indicators are closed, because
	                        	// loadData, whose onFinish normally closes them, never runs.
	                        	mListView.onLoadMoreComplete();
								mListView.onRefreshComplete(null);
	                        }
	                    });
				    }
					
					// Playback stops whenever an online refresh starts, whichever branch loads the
					// data.
					mMediaPlay.stopPlay();
				}
			}
			
			@Override
			public void onListViewLoadMore() {
				if(!HttpStateUtil.isConnect(getActivity())) { 
					showShortToast(R.string.tip_net_no_collect);
					mListView.onLoadMoreComplete();
				} else {
					// Load-more asks for the page after the last one shown and does not check OSS
					// info.
					loadData(mPage + 1);
				}
			}
		});
		mListView.setCanRefresh(true);
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Any result other than RESULT_OK is ignored for every request code.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case 0:
				mListView.triggerRefresh(true);
				break;
			case 1:
	            // The details screen may return an id with a new name and secret state, which is
	            // patched into the adapter; without an id the whole list is reloaded.
	            if (data != null && !TextUtils.isEmpty(data.getStringExtra("oriId"))) {
                    String oriId = data.getStringExtra("oriId");
                    String updateName = data.getStringExtra("updateName");
                    String updateSecreteState = data.getStringExtra("updateSecreteState");
                    mAdapter.updateItem(oriId, updateName , updateSecreteState);
                } else {
                    mListView.triggerRefresh(true);
                }
				break;
			case 2:
				mListView.triggerRefresh(true);
				break;
			case 3:
				mListView.triggerRefresh(true);
				break;
			case 4:
			    // The recorder returns the recorded file as the "path" extra, which is passed to
			    // the video creation screen.
			    String videoPath = data.getStringExtra("path");
				if(!TextUtils.isEmpty(videoPath)){					
					startActivityForResult(CreateVideoOriginalityAct.newIntent(getActivity(), videoPath), 3);
				}
				break;
			case 5:
				// Photo handling goes ahead only while fewer than 9 pictures are queued in the
				// shared Bimp.tempSelectBitmap list.
				if (Bimp.tempSelectBitmap.size() < 9 && resultCode == RESULT_OK) {
					  // The camera writes to this fixed temp file, so a missing file means the
					  // capture failed.
					  final String path = Constants.Directorys.TEMP + "takePhotoTemp.jpg";
					  if (!TextUtils.isEmpty(path) && new File(path).exists()) {
						String path2 = path;
						
						// A photo that needs rotating is rewritten to a timestamp-named temp file,
						// and that file is processed instead.
						if (ImageUtil.needRotate(path2)) {
						    String tmpPath = Constants.Directorys.TEMP + String.valueOf(new Date().getTime()) + ".jpg";
							ImageUtil.rotatedBitmap(getActivity(), path2, tmpPath);
							path2 = tmpPath;
						}
						
						showLoadingView(R.string.is_handling_picture);
						final String tmpPath = path2;
						// The processed image goes to a new upload-named file; the work runs off
						// the main thread while a loading view is shown.
						final String tmpPic = Constants.Directorys.TEMP + Util.getUploadName() + ".jpg";
						TaskUtils.executeAsyncTask(new AsyncTask<Void, Void, String>() {
							
							@Override
							protected String doInBackground(Void... params) {
								try {									
									File file = new File(tmpPic);
									// An existing file with the same name is deleted before
									// ImageUtil.getImage writes it.
									if (file.exists()) file.delete();
									ImageUtil.getImage(tmpPath, tmpPic);
								} catch (Exception e) {
									LogUtils.w(e);
									// Returning null makes onPostExecute show the failure toast.
									return null;
								}
								return tmpPic;
							}
							
							@Override
							protected void onPostExecute(String result) {
								hideLoadingView();
								
								if (TextUtils.isEmpty(result)) {
									showShortToast(R.string.fail_to_get_picture);
								} else {	
									if(!HttpStateUtil.isConnect(getActivity())) {
										showShortToast(R.string.tip_net_no_collect);
									} else {
										File file = new File(tmpPic);
										if (file.exists()) {												
											Bitmap bm = BitmapFactory.decodeFile(tmpPic);
											ImageItem takePhoto = new ImageItem();
											takePhoto.setBitmap(bm);
											takePhoto.setImagePath(tmpPic);
											takePhoto.setName(Util.getUploadName());
											// The decoded photo is queued in the shared selection
											// list before the picture creation screen is opened
											// with request code 3, whose result refreshes the
											// list.
											Bimp.tempSelectBitmap.add(takePhoto);
											startActivityForResult(CreatePictureOriginalityAct.newIntent(getActivity()), 3);
										}
									}
								}
							}
						}, new Void[0]);
					} else {
						showShortToast(R.string.tensity_failure_take_photo);
					}
				}
				break;
			default:
				break;
			}
		}
	}
	/**
	 * Acts only while audio is playing, and redraws rows so the play state clears.
	 */
	private void stopMediaPlay(){
		if (mMediaPlay != null && mMediaPlay.isPlaying()) {
			mMediaPlay.stopPlay();
			mAdapter.notifyDataSetChanged();
		}
	}
	/**
	 * 获取我的原创列表数据
	 * 
	 * @param start
	 */
	public void loadData(final int start) {
		// start is the page number; 1 means refresh, and larger values append.
		APIClient.getCreations(start, new TextHttpResponseHandler() {
			
			@Override
			protected void onPreExecute() {
				// Cancelling the previous handler keeps a refresh and a load-more from both
				// updating the list.
				HttpHanderUtil.cancel(mHttpHandler);
				mHttpHandler = this;
			}
			
			@Override
			public void onFinish() {
				mHttpHandler = null;
				// Both indicators are closed after every attempt, success or failure, since either
				// kind of load may have started it.
				mListView.onRefreshComplete(null);
				mListView.onLoadMoreComplete();
			}
			
			@Override
			public void onSuccess(int statusCode, String content) {
				BaseResponse<List<OriginalityItem>> response;
				try {
					response = new Gson().fromJson(content, new TypeToken<BaseResponse<List<OriginalityItem>>>() {}.getType());
					// A body that fails to parse or check shows a format-error toast and leaves
					// the list unchanged.
					ResponseUtil.checkResponse(response);
				} catch (Exception e) {
					LogUtils.w(e);
					showShortToast(R.string.tip_data_format_error);
					return;
				}
				if (response.isSuccess()) {
					updateUI(response, start);
					if(start == 1) {
					    // Only the raw first page is cached, matching how loadCacheData draws it
					    // as page 1.
					    CacheManager.getInstance().put("originalitiesList", content);
					}
				} else {
					// A not-logged-in status opens the login screen instead of showing a message.
					if (StatusMsg.isNoLogin(response.getStatus())) {
						startActivity(LoginAct.newIntent(getActivity()));
						return;
					}
					showShortToast(StatusMsg.getStatusMsg(response.getStatus() ,response.getMsg()));                                                                                                    											
				}
			}
			
			@Override
			public void onFailure(Throwable error, String content) {
				LogUtils.d(content);
				// After a failure, the toast tells offline apart from a failed request.
				if(!HttpStateUtil.isConnect(getActivity())) { 
					showShortToast(R.string.tip_net_no_collect);
				} else {
					showShortToast(R.string.tip_http_request_error);
				}
			}
		});
	}

	/**
	 * 刷新UI界面
	 * @param response 数据源
	 * @param page
	 */
	private void updateUI(BaseResponse<List<OriginalityItem>> response, int page) {
		// Page 1 replaces the adapter's rows, and later pages are appended.
		List<OriginalityItem> items = response.getData();
		String total = response.getTotal();
		mPage = page;
		if (page == 1) {
			if (mAdapter != null) {
				mAdapter.clearData();
			}
		}
		if (isLoadingFirst) {
			listViewHeader.showTestifyStateBar();
			isLoadingFirst = false;
		}
		mAdapter.addAllData(items);
		// The state bar shows the local uncertified count beside the server total.
		listViewHeader.setTestifyState(getNoCertCount() , total);
		// The uncertified bar appears only for a positive local count, and its click opens the
		// uncertified list with request code 0, whose result refreshes.
		if (Util.String2Int(getNoCertCount()) > 0) {
			listViewHeader.showUntestifyBar();
			listViewHeader.setUntestifyInfoAndListener(getNoCertCount(), new View.OnClickListener() {
				
				@Override
				public void onClick(View view) {
					startActivityForResult(NoCertListAct.newIntent(getActivity()), 0);
				}
			});
		} else {
			listViewHeader.hideUntestifyBar();
		}
		// The no-data layout follows the server total, not the number of rows in the adapter.
		if (Util.String2Int(total) > 0) {
			if(mNoDataLayout.getVisibility() != View.GONE) {
				mNoDataLayout.setVisibility(View.GONE);
			}
		} else {
			if(mNoDataLayout.getVisibility() != View.VISIBLE) {
				mNoDataLayout.setVisibility(View.VISIBLE);
			}
		}
		
		mAdapter.notifyDataSetChanged();

		// Load-more stays on only while a page is full: 10 returned items enable it, while 7 or
		// null items disable it.
		if (items != null && items.size() >= 10) {
			mListView.setCanLoadMore(true);
		} else {
			mListView.setCanLoadMore(false);
		}
	}

	private void initHeader(HeaderView view) {    	 
		// The header's search icon opens the search screen.
		view.setMenuListener(R.mipmap.icon_main_search_large, new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				startActivity(SearchOriginalityAct.newIntent(getActivity()));
			}
		});
		view.setTitle(R.string.header_title_originality);
	}	
	
	/**
	 * 获取未认证原创数量
	 */
	private String getNoCertCount() {
		// Counts the locally stored originality records for the logged-in user through DBManager;
		// without user info it returns an empty string.
		DBManager dbManager;
		String noCertCount = "";
		if (Constants.getUserInfo() != null) {
			dbManager = DBManager.getInstance(getActivity());
			noCertCount = "" + dbManager.obtainLocalOriginsTotal(Constants.getUserInfo().getId());
		}
		return noCertCount;
	}

	/**
	 * Refreshes through the list's own pull-refresh path; the null check covers calls made before
	 * the view exists.
	 */
	public void refreshFragment() {
		if (mListView != null) {
			mListView.triggerRefresh(true);
		}
		
	}
	
	@Override
	public void onPause() {
		// Audio stops whenever the fragment leaves the foreground.
		super.onPause();
		stopMediaPlay();
	}
	
	@Override
	public void onDestroy() {
		// Cancels any list request still in flight.
		super.onDestroy();
		HttpHanderUtil.cancel(mHttpHandler);
	}
	
}
