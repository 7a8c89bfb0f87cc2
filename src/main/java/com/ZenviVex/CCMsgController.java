/*
 * Keeps one WebSocket session alive on a private looper thread, turning JSON control commands into
 * register, subscribe and unsubscribe frames and caching server frames together with its own
 * notices so the caller can poll them. The public calls only post messages to mHandler, so
 * registration, subscription and connection state are read and changed on that thread, and socket
 * callbacks, address results, heartbeats and retries all come back through it. A first
 * registration stores the info, queries addresses if none are known, opens the socket, and after
 * the open event registers again, this time sending. An accepted reply then resubscribes every
 * stored group. Disconnects and errors schedule randomized retries that re-query addresses, up to
 * a capped count.
 */
package com.ZenviVex;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.JavaWebsocket.client.WebSocketClient;
import com.JavaWebsocket.handshake.ServerHandshake;

import java.net.URI;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONObject;

public class CCMsgController {

	/**
	 * Message codes for mHandler: 1 to 4 come from socket callbacks, 5 to 7 from the public calls,
	 * and 8 from a failed address lookup.
	 */
	private static final int EVENT_WEB_SOCKET_CONNECTED = 1;
	private static final int EVENT_WEB_SOCKET_DISCONNECTED = 2;
	private static final int EVENT_WEB_SOCKET_ERROR = 3;
	private static final int EVENT_WEB_SOCKET_RECV_MSG = 4;
	
	private static final int EVENT_REGIST = 5;
	private static final int EVENT_SUB = 6;
	private static final int EVENT_UNSUB = 7;
	private static final int EVENT_RECONNECT = 8;
	
	/**
	 * Cap on cached messages; addCacheMessage drops the oldest entries first.
	 */
	private static final int MAX_CACHE_COUNT = 100;
	/**
	 * Retries allowed before CONNECT_FAIL is reported; the count resets only when the server
	 * accepts a registration.
	 */
	private static final int MAX_REJOIN_TIMES = 5;
	/**
	 * Sent as the "version" field of register frames only.
	 */
	private static final String VERSION = "2";


	/**
	 * Last registration info and context, kept so every reconnect can register again without the
	 * caller.
	 */
	private RegistInfo mRegistInfo = new RegistInfo();
	/**
	 * Groups the caller wants, kept across disconnects and resent after each accepted
	 * registration.
	 */
	private SubscribeInfo mSubInfo = new SubscribeInfo();
	private LooperThread mThread;

	
	private Handler mHandler;
	private Handler mHeartBeatHandler;
	private Runnable mHeartBeatRunnable;
	
	private Handler mRejoinHandler;
	private Runnable mRejoinRunnable;

	private AddressManager mAddressManager;
	private WebSocketClient mClient;

	private boolean mConnected;
	/**
	 * When false, a disconnect retries only while groups are still subscribed; it is cleared after
	 * a rejected registration or once every group is unsubscribed, and set again on each open.
	 */
	private boolean mNeedRejoin;
	private int mRejoinTimes;
	
	private List<String> mCacheMessageList;
	/**
	 * Commands that arrive before the looper thread has built mHandler; handleStockedControlJobs
	 * replays them.
	 */
	private List<ControlJob> mStockJobsList;

	public CCMsgController() {
		mAddressManager = new AddressManager();
		mAddressManager.setAddressListener(new AddressManager.AddressListener() {
			
			@Override
			public void onGetAddress(boolean isSuccess) {
				Log.i("[ZenviVex]", "onGetAddress");
				// On success a registration is started only when not connected and info is known;
				// a failed lookup goes to the retry path with the reason http_error.
				if (isSuccess) {
					if (!mConnected && mRegistInfo.mInfo != null) {
						regist(mRegistInfo.mInfo, mRegistInfo.context);
					}
				} else {
					Message msg = mHandler.obtainMessage(EVENT_RECONNECT);
					msg.obj = "http_error";
					mHandler.sendMessage(msg);
				}
			}
		});

		mConnected = false;
		mNeedRejoin = true;
		mRejoinTimes = 0;
		mCacheMessageList = new ArrayList<String>();
		mStockJobsList = new ArrayList<ControlJob>();
		mThread = new LooperThread();
		mThread.start();
	}
	
	/**
	 * Runs the controller's message loop; the handler must be created after Looper.prepare so it
	 * binds to this thread, and stocked jobs are replayed only once it exists.
	 */
	class LooperThread extends Thread {
		public void run() {
			Looper.prepare();

			createHandler();
			
			handleStockedControlJobs();
			
			// 运行本线程的消息循环
			Looper.loop();
		}
	}

	/**
	 * Runs the command directly when the handler exists and otherwise stores it; this check and
	 * the replay both hold the object lock, and stored jobs are replayed in arrival order.
	 */
	public synchronized void control(JSONObject obj, int context) {
		if (mHandler == null) {
			ControlJob job = new ControlJob();
			job.obj = obj;
			job.context = context;
			mStockJobsList.add(job);
			return;
		}
		// Exceptions from a command are printed and swallowed so they never reach the caller.
		try {
			handleConrolMessage(obj, context);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	private synchronized void handleStockedControlJobs() {
		for (ControlJob job : mStockJobsList) {
			try {
				handleConrolMessage(job.obj, job.context);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		mStockJobsList.clear();
	}
	
	private class ControlJob {
		public JSONObject obj;
		public int context;
	}
	
	/**
	 * Commands missing their required field are ignored without notice; config-http is applied at
	 * once on the calling thread, while the others post to mHandler.
	 */
	private void handleConrolMessage(JSONObject obj, int context) {
		String cmd = obj.optString("cmd");
		if (cmd.equals(ControlCmdType.REGIST) && obj.opt("info") != null) {
			regist(obj.optJSONObject("info"), context);
		} else if (cmd.equals(ControlCmdType.SUB) && obj.opt("groups") != null) {
			subscribe(obj.optJSONArray("groups"), context);
		} else if (cmd.equals(ControlCmdType.UNSUB) && obj.opt("groups") != null) {
			unsubscribe(obj.optJSONArray("groups"), context);
		} else if (cmd.equals(ControlCmdType.CONFIGHTTP) && obj.opt("address") != null) {
			mAddressManager.setConfigUrl(obj.optString("address"));
		} else if (cmd.equals(ControlCmdType.CLOSE)) {
			// close unsubscribes every stored group; with none stored nothing is sent.
			unsubscribeAll(context);
		}
	}

	/**
	 * Only posts; the work happens in the EVENT_REGIST case on the looper thread, so mHandler must
	 * already exist.
	 */
	public void regist(JSONObject info, int context) {
		Log.i("[ZenviVex]", "regist");
		Message msg = mHandler.obtainMessage(EVENT_REGIST);
		msg.obj = info;
		msg.arg1 = context;
		mHandler.sendMessage(msg);
	}

	public void subscribe(JSONArray groups, int context) {
		Log.i("[ZenviVex]", "subscribe");
		Message msg = mHandler.obtainMessage(EVENT_SUB);
		msg.obj = groups;
		msg.arg1 = context;
		mHandler.sendMessage(msg);
	}

	public void unsubscribe(JSONArray groups, int context) {
		Log.i("[ZenviVex]", "unsubscribe");
		Message msg = mHandler.obtainMessage(EVENT_UNSUB);
		msg.obj = groups;
		msg.arg1 = context;
		mHandler.sendMessage(msg);
	}

	private void unsubscribeAll(int context) {
		Log.i("[ZenviVex]", "unsubscribeAll");
		if (mSubInfo.mSubList.size() > 0) {
			unsubscribe(mSubInfo.toJSONArray(), context);
		}
	}

	/**
	 * Hands over the cache oldest first and empties it, under the same lock as addCacheMessage; an
	 * empty cache gives an empty list.
	 */
	public synchronized List<String> fetchUnreadMsgs() {
		List<String> returnedList = new ArrayList<String>();
		for (String msg : mCacheMessageList) {
			returnedList.add(msg);
		}
		mCacheMessageList.clear();
		return returnedList;
	}


	
	private void createHandler() {
		mHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
			    switch (msg.what) {
			    // Each open re-enables retrying, sends the stored registration and restarts the 30
			    // s heartbeat.
			    case EVENT_WEB_SOCKET_CONNECTED:
			    	mConnected = true;
			    	mNeedRejoin = true;
			    	
			    	if (mRegistInfo.mInfo != null) {
                        regist(mRegistInfo.mInfo, mRegistInfo.context);
			    	}
			    	
			    	startHearBeat(true);
			    	break;
			    case EVENT_WEB_SOCKET_DISCONNECTED:
			    case EVENT_WEB_SOCKET_ERROR:
			    {
			    	// The reason is cached as a notify entry before state is reset, so the caller
			    	// sees DISCONNECT or CONNECT_ERROR.
			    	String reason = (String) msg.obj;
			    	pushErrorMessage(((msg.what == EVENT_WEB_SOCKET_DISCONNECTED) ? WebSocketMessageCodeType.DISCONNECT : WebSocketMessageCodeType.CONNECT_ERROR), reason);
			    	mConnected = false;
			    	// Clearing the client lets createWebSocketClient build a new one on the next
			    	// attempt.
			    	mClient = null;
					startHearBeat(false);
					if (mNeedRejoin) {
						reconnectInRandomInterval(reason);
					} else {
						if (mSubInfo.mSubList.size() > 0) {
							// 仍有订阅时重新订阅
							reconnectInRandomInterval(reason);
						}
					}
			    }
			    	
			    	break;
			    case EVENT_REGIST:
			    {
			    	JSONObject data = (JSONObject) msg.obj;
			    	int context = msg.arg1;
			    	// Info is stored before the connection check, so a later open or address
			    	// success can register again with it.
			    	mRegistInfo.mInfo = data;
			    	mRegistInfo.context = context;

			    	if (mConnected) {
			    		// send regist msg, waiting for server response
			    		sendData(WebSocketMessageType.REGIST, context, data);
			    	} else {
			        	// Not connected: with no known address, query first, and onGetAddress
			        	// posts a new registration on success; otherwise connect, and the open
			        	// event posts it again.
			        	if (mAddressManager.addressListEmpty()) {
			        		mAddressManager.queryAddressList();
			        	} else {
			        		createWebSocketClient();
			        	}
			    	}
			    	break;
			    }
			    case EVENT_SUB:
			    {
			    	JSONArray data = (JSONArray) msg.obj;
			    	int context = msg.arg1;
			    	// Groups are merged into the stored set even offline, so an accepted
			    	// registration resubscribes them all; only this call's groups are sent now.
			    	mSubInfo.appendFromJSONArray(data);
			    	mSubInfo.context = context;
			    	
			    	if (mConnected) {
			    		JSONObject obj = new JSONObject();
			    		try {
			    			obj.put("groups", data);
			    		} catch (Exception e) {
			    			e.printStackTrace();
			    			break;
			    		}
			    		// Example: context 3 and groups ["a"] go out as an envelope with context
			    		// 3, cmd sub and data {"groups":["a"]}.
			    		sendData(WebSocketMessageType.SUB, context, obj);
			    	} else {
                        if (mRegistInfo.mInfo != null) {
			    		  regist(mRegistInfo.mInfo, mRegistInfo.context);
                        }
			    	}
			    	break;
			    }
			    case EVENT_UNSUB:
			    {
			    	// With nothing subscribed the request is dropped and no frame is sent.
			    	if (mSubInfo.mSubList.size() == 0) {
			    		break;
			    	}
			    	JSONArray data = (JSONArray) msg.obj;
			    	int context = msg.arg1;
			    	mSubInfo.removeFromJSONArray(data);
			    	
			    	JSONObject obj = new JSONObject();
		    		try {
		    			obj.put("groups", data);
		    		} catch (Exception e) {
		    			e.printStackTrace();
		    			break;
		    		}
		    		// When offline, sendWebSocketMessage drops the frame, but the local removal
		    		// above still stands.
		    		sendData(WebSocketMessageType.UNSUB, context, obj);
			    	
			    	// With no groups left, a later disconnect does not retry, and the server's
			    	// unsub reply closes the socket in handleServerMessage.
			    	if (mSubInfo.mSubList.size() == 0) {
			    		mNeedRejoin = false;
			    	}
			    	break;
			    }
			    case EVENT_RECONNECT:
		    	{
		    		String reason = (String) msg.obj;
			    	reconnectInRandomInterval(reason);
			    }
			    	break;
			    case EVENT_WEB_SOCKET_RECV_MSG:
			    	String data = (String) msg.obj;
			    	try {
			    	    handleServerMessage(data);
			    	} catch (Exception e) {
			    		Log.e("[ZenviVex]", "handleServerMessage exception" + e.toString());
			    	}
			    	break;
				}
			}
		};
	}
	
	/**
	 * Example: adding a 101st entry removes index 0, leaving the newest 100.
	 */
	private synchronized void addCacheMessage(String msg) {
		mCacheMessageList.add(msg);
		// 避免消息继续累加
		if (mCacheMessageList.size() > MAX_CACHE_COUNT) {
			mCacheMessageList.remove(0);
		}
	}
	
	
	private void handleServerMessage(String data){
		// Every raw frame is cached first, including ones that fail to parse.
		addCacheMessage(data);
		String cmd = "";
		String code = "";
		try {
			JSONObject obj = new JSONObject(data);
			cmd = obj.optString("cmd");
			code = obj.optString("code");
		} catch (Exception e) {
			Log.i("[ZenviVex]", String.format("server message error, %s", data));
			e.printStackTrace();
			return;
		}

		if (cmd.equals(WebSocketMessageType.REGIST)) {
			Log.i("[ZenviVex]", String.format("handleServerMessage %s", data));
			// A rejected registration closes the socket and turns off retrying; the disconnect
			// that follows then retries only if groups remain.
			if (!code.equals(WebSocketMessageCodeType.SUC)) {
				closeConnection();
				mNeedRejoin = false;
			} else {
				// Acceptance resets the retry count and resubscribes the whole stored list with
				// the stored context.
				mRejoinTimes = 0;
				if (mSubInfo.mSubList.size() > 0) {
					subscribe(mSubInfo.toJSONArray(), mSubInfo.context);
				}
			}
		} else if (cmd.equals(WebSocketMessageType.KICK)) {
			// A kick leaves mNeedRejoin as it is, so when it is true a disconnect event that
			// follows schedules a retry.
			closeConnection();
			Log.i("[ZenviVex]", String.format("handleServerMessage %s", data));
		} else if (cmd.equals(WebSocketMessageType.UNSUB)) {
			Log.i("[ZenviVex]", String.format("handleServerMessage %s", data));
			
			if (mSubInfo.mSubList.size() == 0) {
				closeConnection();
			}
		}
	}
	
	/**
	 * Only closes and forgets the client; mConnected stays true until a disconnect event is
	 * handled.
	 */
	private void closeConnection() {
		if (mClient != null) {
    		try {
    			mClient.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
    		mClient = null;
    	}
	}
	
	private void createWebSocketClient() {
		// A null address means there is nothing to connect to, and no retry is scheduled here.
		String address = mAddressManager.getWebSocketAddress();
		if (address == null) {
			return;
		}
		
		String fullAddress = address;
		if (!fullAddress.contains("ws:") && !fullAddress.contains("wss:")) {
			fullAddress = String.format("ws://%s/websocket", address);
		} else {
			fullAddress = String.format("%s/websocket", address);
		}
		Log.i("[ZenviVex]", String.format("connect to %s", fullAddress));
		// An existing client is left as is; a new one is built only after a disconnect or
		// closeConnection has cleared the field.
		if (mClient == null) {
		    try {
				// Each callback only forwards to mHandler, so connection state changes happen on
				// the looper thread rather than the socket's thread.
				mClient =  new WebSocketClient(new URI(fullAddress)) {
			        @Override
			        public void onOpen(ServerHandshake handshakedata) {
			        	Log.i("[ZenviVex]", "onOpen");
			        	mHandler.sendEmptyMessage(EVENT_WEB_SOCKET_CONNECTED);
			        }

			        @Override
			        public void onMessage(String message) {
			        	Message msg = mHandler.obtainMessage(EVENT_WEB_SOCKET_RECV_MSG);
			        	msg.obj = message;
			        	mHandler.sendMessage(msg);
			        }

			        @Override
			        public void onClose(int code, String reason, boolean remote) {
			        	Log.i("[ZenviVex]", "onClose");
			        	Message msg = mHandler.obtainMessage(EVENT_WEB_SOCKET_DISCONNECTED);
			        	String errorStr = String.format("code %d, reason %s", code, reason);
			        	msg.obj = errorStr;
			        	mHandler.sendMessage(msg);
			        }

			        @Override
			        public void onError(Exception ex) {
			        	Log.e("[ZenviVex]", "onError");
			        	Message msg = mHandler.obtainMessage(EVENT_WEB_SOCKET_ERROR);
			        	String errorStr = ex.toString();
			        	msg.obj = errorStr;
			        	mHandler.sendMessage(msg);
			        }
			    };

			    mClient.connect();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Context is added only when positive, so the 0 default of RegistInfo or SubscribeInfo leaves
	 * it out; version goes on register frames only.
	 */
	private void sendData(String cmd, int context, JSONObject obj) {
		JSONObject outerObj = new JSONObject();
		try {
			if (context > 0) {
			    outerObj.put("context", context);
			}
			
			if (cmd.equals(WebSocketMessageType.REGIST)) {
				outerObj.put("version", VERSION);
			}
			
			outerObj.put("cmd", cmd);
			outerObj.put("data", obj);
			
		} catch (Exception e) {
			e.printStackTrace();
			return;
		}
		String sendStr = outerObj.toString();
		Log.i("[ZenviVex]", String.format("send msg: %s", sendStr));
		sendWebSocketMessage(sendStr);
	}
	
	private void sendWebSocketMessage(String message) {
		// Frames sent while disconnected are dropped, not queued.
		if (mConnected && mClient != null) {
			try {
			    mClient.send(message);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	

	/**
	 * Notices share the server-message cache, so the caller reads them through fetchUnreadMsgs in
	 * order with real frames.
	 */
	private void pushErrorMessage(String code, String reason) {
		Log.i("[ZenviVex]", String.format("pushErrorMessage: %s--%s", code, reason));
		JSONObject obj = new JSONObject();
		try {
			obj.put("cmd", WebSocketMessageType.NOTIFY);
			obj.put("code", code);
			obj.put("reason", reason);
			
			addCacheMessage(obj.toString());
		} catch (Exception e) {
			e.printStackTrace();
			return;
		}
	}
	
	/**
	 * true schedules one heartbeat 30000 ms ahead, and each run schedules the next; false cancels
	 * the pending run and clears both fields so the next start builds them anew. The handler binds
	 * to the looper thread because this is only called from that thread.
	 */
	private void startHearBeat(boolean start) {
		if (start) {
			if (mHeartBeatHandler == null) {
				mHeartBeatHandler = new Handler();
			}
			if (mHeartBeatRunnable == null) {
				mHeartBeatRunnable = new Runnable() {
		            @Override
		            public void run() {
		            	JSONObject obj = new JSONObject();
		        		try {
		        			obj.put("cmd", WebSocketMessageType.HEART_BEAT);
		        		} catch (Exception e) {
		        			e.printStackTrace();
		        			return;
		        		}
		        		// The frame is dropped if the socket has gone, yet the chain keeps
		        		// rescheduling until startHearBeat(false).
		        		sendWebSocketMessage(obj.toString());
		        		startHearBeat(true);
		            }
		        };
			}
			mHeartBeatHandler.postDelayed(mHeartBeatRunnable, 30000);
		} else {
			if (mHeartBeatHandler != null && mHeartBeatRunnable != null) {
				mHeartBeatHandler.removeCallbacks(mHeartBeatRunnable);
				mHeartBeatRunnable = null;
				mHeartBeatHandler = null;
			}
		}
	}
	
	private void reconnectInRandomInterval(String reason) {
		if (mConnected) {
			return;
		}
		mRejoinTimes++;
		
		Random random = new Random();
        // Example: a draw of 1234567 gives 67 and a delay of 6700 ms, so delays are whole hundreds
        // of milliseconds.
        int delayMilliseconds = Math.abs(random.nextInt()) % 100 * 100;
        // The RECONNECT notice is pushed before the limit test, so the sixth attempt reports
        // RECONNECT and then CONNECT_FAIL without scheduling anything.
        pushErrorMessage(WebSocketMessageCodeType.RECONNECT, String.format("%s, reconnect in %d ms", reason, delayMilliseconds));
        Log.i("[ZenviVex]", String.format("reconnect: %dth, %s", mRejoinTimes, reason));
		if (mRejoinTimes > MAX_REJOIN_TIMES) {
			pushErrorMessage(WebSocketMessageCodeType.CONNECT_FAIL, reason);
			return;
		}
		
		if (mRejoinHandler == null) {
			mRejoinHandler = new Handler();
		}
		if (mRejoinRunnable == null) {
			mRejoinRunnable = new Runnable() {
	            @Override
	            public void run() {
	            	// The retry only re-queries addresses; onGetAddress then starts registration
	            	// or, on failure, posts another EVENT_RECONNECT.
	            	mAddressManager.queryAddressList();
	            }
	        };
		}
		mRejoinHandler.postDelayed(mRejoinRunnable, delayMilliseconds);
	}


}
