/*
 * Runs one audio or video call with a single peer over WebRTC. Signalling travels as JSON content
 * inside ClientWebRTCCMDReq messages sent through WebSocketManager. onCreate sets up call state,
 * builds the peer connection and local media, registers a broadcast receiver and then binds the
 * views. The caller sends a start message and creates an offer; the callee waits for the accept
 * button before queued and live signals reach handleSignal. SdpHandler and PeerObserver turn
 * WebRTC callbacks into offer, answer and candidate messages and bring up the connected UI and the
 * call timer. endCall tears everything down and, for outgoing calls, returns a JSON result before
 * finishing.
 */
package com.melbevex.gx.ipioffice.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Point;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.melbevex.gx.ipioffice.R;
import com.melbevex.gx.ipioffice.base.MainApplication;
import com.melbevex.gx.ipioffice.net.WebSocketManager;
import com.melbevex.gx.ipioffice.util.ActivityStackManager;
import com.melbevex.gx.ipioffice.util.SequenceGenerator;
import com.melbevex.gx.ipioffice.util.OfficeTextUtil;
import com.melbevex.gx.ipioffice.util.ThreadUtil;
import com.melbevex.gx.ipioffice.util.DialogUtils;
import com.melbevex.gx.ipioffice.view.AppRTCGLView;
import com.melbevex.gx.ipioffice.util.AppUtils;
import com.melbevex.txl.protocol.message.im.ClientWebRTCCMDReq;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import org.webrtc.AudioTrack;
import org.webrtc.DataChannel;
import org.webrtc.IceCandidate;
import org.webrtc.MediaConstraints;
import org.webrtc.MediaStream;
import org.webrtc.PeerConnection;
import org.webrtc.PeerConnectionFactory;
import org.webrtc.SdpObserver;
import org.webrtc.SessionDescription;
import org.webrtc.VideoCapturerAndroid;
import org.webrtc.VideoRenderer;
import org.webrtc.VideoRendererGui;
import org.webrtc.VideoSource;
import org.webrtc.VideoTrack;

public class VideoCallActivity extends Activity implements View.OnClickListener {

	private final String tag = VideoCallActivity.class.getName();

	private Context context = VideoCallActivity.this;
	private PeerConnectionFactory peerConnectionFactory;
	private MediaConstraints videoConstraints;
	private MediaConstraints audioConstraints;
	private MediaConstraints offerConstraints;
	private VideoSource videoSource;
	private MediaStream localStream;
	private CallReceiver callReceiver;
	private MediaPlayer ringPlayer;
	private PeerConnection peerConnection;
	private SessionDescription localSdp;
	private WebSocketManager netClient;
	/**
	 * One request object is reused for every message sent from this activity. Each send overwrites
	 * seq, sender and content before serialising it with Gson. The recipient is set once in
	 * initState, and the busy reply in CallReceiver replaces it.
	 */
	private ClientWebRTCCMDReq cmdRequest;
	private VideoRenderer localRenderer;
	private VideoRenderer remoteRenderer;
	/**
	 * Created on the main thread. It runs the no-answer and reconnect timeouts, the control-hiding
	 * tasks and the timer label updates; endCall removes everything posted to it.
	 */
	private Handler handler = new Handler();
	private final PeerObserver peerObserver = new PeerObserver();
	private final SdpHandler sdpHandler = new SdpHandler();
	private VideoCapturerAndroid videoCapturer;
	private LinearLayout videoLayout, bottomLayout, rejectLayout,
			acceptLayout, cameraRightLayout, rejectCenterLayout;
	private ImageView cameraIcon, speakerIcon, micIcon, callPhotoView;
	private TextView statusText, callNameText, speakerText, micText,
			rejectCenterText;

	private AudioManager audioManager;
	private MainApplication app;
	private Context appContext;
	private AppRTCGLView glView;
	private long peerId;
	private int savedVolume;
	/**
	 * connected follows the ICE state. hungUp stops handleSignal and the timer loop. hungUpLocally
	 * decides whose id endCall reports as the hang-up. remoteOfferReceived and
	 * remoteAnswerReceived steer SdpHandler.onSetSuccess. connecting keeps the timer from starting
	 * twice.
	 */
	private boolean isCallOut, isVideo, callAccepted, remoteOfferReceived,
			connected = false, connecting, remoteAnswerReceived, hungUp,
			hungUpLocally, speakerOn, micOn, frontCamera;
	/**
	 * Values compared in createCapturer and passed by the camera button; 1 means the front camera
	 * and 2 the back camera.
	 */
	private int frontCameraType = 1, backCameraType = 2;
	/**
	 * Written by the timer thread once per connected second and read by endCall for the result
	 * text.
	 */
	private String callDuration = "00:00";
	private long selfId;
	private AudioTrack audioTrack;
	private VideoTrack videoTrack;

	/**
	 * Static list shared across threads through a synchronized wrapper. It is drained in list
	 * order when the callee taps accept and cleared in endCall.
	 */
	public static List<JSONObject> pendingMessages = Collections
			.synchronizedList(new LinkedList<JSONObject>());
	/**
	 * Set true in initState and false in endCall, so it marks whether a call screen is active.
	 */
	public static boolean inCall;

	/**
	 * initState must run first, because initPeerConnection reads app, isVideo, isCallOut and
	 * cmdRequest from it. If initialization fails, endCall also needs the audioManager set there.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_video_call);
		ActivityStackManager.getInstance().pushActivity(this);

		initState();
		initPeerConnection();
		registerHangUpReceiver();
		initViews();
	}

	/**
	 * Registers this activity as the current context and marks the video screen as active in the
	 * application.
	 */
	@Override
	protected void onResume() {
		super.onResume();

		ActivityStackManager.getInstance().setContext(context);
		app.setVideoActivity(true);
	}

	/**
	 * Releases the receiver and the stack entry taken in onCreate. WebRTC objects are not released
	 * here; endCall disposes of them.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(callReceiver);
		ActivityStackManager.getInstance().popActivity(this);
		app.setVideoActivity(false);
	}

	/**
	 * Returns false for every key without calling the superclass, so the activity's default
	 * onKeyDown handling does not run.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return false;
	}

	/**
	 * Reads the call parameters from the launching intent and prepares the shared request. Command
	 * 300 and token 0 stay fixed for every message this activity sends.
	 */
	private void initState() {
		inCall = true;
		app = (MainApplication) getApplication();
		netClient = WebSocketManager.getInstance();
		// Makes the hardware volume keys adjust the voice-call stream while this screen is shown.
		setVolumeControlStream(AudioManager.STREAM_VOICE_CALL);
		audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);

		// Taken during onCreate, before onResume registers this activity, so it holds the context
		// that was current beforehand. That context is later used for the relogin dialog.
		appContext = ActivityStackManager.getInstance().getCurrentContext();
		Intent intent = getIntent();
		// The id is read as an int and widened to long; a missing extra gives 0.
		peerId = intent.getIntExtra("receivedId", 0);
		isCallOut = intent.getBooleanExtra("isCallOut", false);
		isVideo = intent.getBooleanExtra("isVideo", false);

		selfId = MainApplication.contactId;
		cmdRequest = new ClientWebRTCCMDReq();
		cmdRequest.setCmd(300);
		cmdRequest.setRecipientId(peerId);
		cmdRequest.setToken(0);
	}

	/**
	 * The microphone always starts unmuted. Video calls start on the speakerphone with the front
	 * camera. Audio calls start on the earpiece.
	 */
	private void initViews() {
		videoLayout = (LinearLayout) findViewById(R.id.ll_video_layout);
		videoLayout.setOnClickListener(this);
		bottomLayout = (LinearLayout) findViewById(R.id.ll_bottom_layout);
		cameraRightLayout = (LinearLayout) findViewById(R.id.ll_camera_right);

		cameraIcon = (ImageView) findViewById(R.id.iv_camera_right);
		cameraIcon.setOnClickListener(this);
		speakerText = (TextView) findViewById(R.id.tv_speaker_right);
		speakerIcon = (ImageView) findViewById(R.id.iv_speaker_right);
		speakerIcon.setOnClickListener(this);
		micText = (TextView) findViewById(R.id.tv_mic_left);
		micIcon = (ImageView) findViewById(R.id.iv_mic_left);
		micIcon.setOnClickListener(this);

		micIcon.setImageResource(R.drawable.mic_un_left_selector);
		micText.setText(getString(R.string.mic_un));
		micOn = true;

		if (isVideo) {
			speakerOn = true;
			frontCamera = true;

			speakerIcon
					.setImageResource(R.drawable.telphone_receiver_selector);
			speakerText.setText(getString(R.string.switch_to_telphone_receiver));
			enableSpeakerphone();
		} else {
			speakerIcon.setImageResource(R.drawable.speaker_right_selector);
			speakerText.setText(getString(R.string.switch_to_speaker));
			speakerOn = false;
		}

		statusText = (TextView) findViewById(R.id.tv_status);
		callPhotoView = (ImageView) findViewById(R.id.iv_call_photo);
		callPhotoView.setImageBitmap(app.getBitmapFromMemCache(peerId));
		callNameText = (TextView) findViewById(R.id.tv_call_name);

		callNameText.setText(app.getGrpContactDao().getNameById(peerId));

		rejectLayout = (LinearLayout) findViewById(R.id.ll_video_reject);
		((ImageView) findViewById(R.id.iv_video_reject))
				.setOnClickListener(this);

		rejectCenterLayout = (LinearLayout) findViewById(R.id.ll_video_reject_center);
		rejectCenterText = (TextView) findViewById(R.id.tv_video_reject_center);
		((ImageView) findViewById(R.id.iv_video_reject_center))
				.setOnClickListener(this);

		acceptLayout = (LinearLayout) findViewById(R.id.ll_video_accept);
		((ImageView) findViewById(R.id.iv_video_accept))
				.setOnClickListener(this);

		// An outgoing call shows only the centre hang-up button. An incoming call hides the bottom
		// bar and shows accept and reject with a status text matching the call kind.
		if (isCallOut) {
			acceptLayout.setVisibility(View.GONE);
			rejectLayout.setVisibility(View.GONE);
			rejectCenterLayout.setVisibility(View.VISIBLE);
		} else {
			if (isVideo) {
				statusText.setText(getString(R.string.video_call_in));
			} else {
				statusText.setText(getString(R.string.audio_call_in));
			}
			bottomLayout.setVisibility(View.GONE);
			acceptLayout.setVisibility(View.VISIBLE);
			rejectLayout.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * On failure it shows a toast and calls endCall, and the return skips both the start message
	 * and the ringtone.
	 */
	@SuppressLint("NewApi")
	private void initPeerConnection() {
		if (PeerConnectionFactory.initializeAndroidGlobals(context,
				true, true, false, null)) {

			peerConnectionFactory = new PeerConnectionFactory();
			offerConstraints = new MediaConstraints();
			videoConstraints = new MediaConstraints();
			audioConstraints = new MediaConstraints();

			// The same constraints also configure the peer connection and are later passed to
			// createAnswer.
			offerConstraints.mandatory.add(new MediaConstraints.KeyValuePair(
					"OfferToReceiveAudio", "true"));
			offerConstraints.mandatory.add(new MediaConstraints.KeyValuePair(
					"OfferToReceiveVideo", "true"));
			offerConstraints.optional.add(new MediaConstraints.KeyValuePair(
					"DtlsSrtpKeyAgreement", "false"));

			// Both servers use the same host and credentials and differ only in the stun: or turn:
			// scheme.
			PeerConnection.IceServer stunIceServer = new PeerConnection.IceServer(
					"stun:" + app.getWebRtcServerUri(),
					app.getWebRtcUsername(), app.getWebRtcPassword());
			PeerConnection.IceServer turnIceServer = new PeerConnection.IceServer(
					"turn:" + app.getWebRtcServerUri(),
					app.getWebRtcUsername(), app.getWebRtcPassword());

			List<PeerConnection.IceServer> iceServers = new ArrayList<PeerConnection.IceServer>();
			iceServers.add(stunIceServer);
			iceServers.add(turnIceServer);

			peerConnection = peerConnectionFactory.createPeerConnection(
					iceServers, offerConstraints, peerObserver);
			localStream = peerConnectionFactory.createLocalMediaStream("ARDAMS");

			// Only for video calls. VideoRendererGui takes positions in percent of the view, so
			// the remote video fills 0 to 100 and the local preview takes the top-left 30 by 25
			// percent. The repaint callback does nothing.
			if (isVideo) {
				Point displaySize = new Point();
				getWindowManager().getDefaultDisplay().getRealSize(displaySize);
				glView = new AppRTCGLView(VideoCallActivity.this,
						displaySize);
				Runnable repaint = new Runnable() {
					public void run() {
					}
				};
				VideoRendererGui.setView(glView, repaint);
				try {
					remoteRenderer = VideoRendererGui.createGui(0,
							0, 100, 100,
							VideoRendererGui.ScalingType.SCALE_ASPECT_FILL,
							true);
					localRenderer = VideoRendererGui.createGui(0,
							0, 30, 25,
							VideoRendererGui.ScalingType.SCALE_ASPECT_FILL,
							true);
				} catch (Exception e) {
					Log.e(tag, "Exception:" + e);
				}
				// createCapturer throws a RuntimeException when no front camera name resolves, and
				// nothing here catches it.
				videoCapturer = createCapturer(frontCameraType);
				videoSource = peerConnectionFactory.createVideoSource(
						videoCapturer, videoConstraints);
				videoTrack = peerConnectionFactory.createVideoTrack(
						"ARDAMSv0", videoSource);
				videoTrack.addRenderer(localRenderer);
				localStream.addTrack(videoTrack);
			}

			// The audio track is added for both call kinds. The stream is attached to the peer
			// connection only after all its tracks are in place.
			audioTrack = peerConnectionFactory.createAudioTrack("ARDAMSa0",
					peerConnectionFactory.createAudioSource(audioConstraints));
			localStream.addTrack(audioTrack);
			peerConnection.addStream(localStream);
		} else {
			Toast.makeText(context, "初始化失败", Toast.LENGTH_SHORT).show();
			endCall(false, false);
			return;
		}

		// Only the caller starts negotiation. It sends a start message with isVideo YES or NO,
		// then creates an offer, which SdpHandler sets locally and sends. The callee waits here
		// for a remote offer.
		if (isCallOut) {
			cmdRequest.setSeq(SequenceGenerator.getInstance().nextId());
			JSONObject content = new JSONObject();
			putJsonValue(content, "type", "start");
			if (isVideo) {
				putJsonValue(content, "isVideo", "YES");
			} else {
				putJsonValue(content, "isVideo", "NO");
			}
			cmdRequest.setSenderId(selfId);
			cmdRequest.setContent(content.toString());
			netClient.sendText(new Gson().toJson(cmdRequest));
			peerConnection.createOffer(sdpHandler, offerConstraints);
		}
		// Starts for both directions; this also schedules the one-minute no-answer check.
		startRingtone();
	}

	/**
	 * Listens for five call actions. The priority only matters for ordered broadcasts. The
	 * receiver is unregistered in onDestroy.
	 */
	private void registerHangUpReceiver() {
		callReceiver = new CallReceiver();
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("com.melbevex.gx.ipioffice.action_video_call_msg");
		intentFilter.addAction("com.melbevex.gx.ipioffice.action_video_hang_up");
		intentFilter.addAction("com.melbevex.gx.ipioffice.action_video_busy_resp");
		intentFilter.addAction("com.melbevex.gx.ipioffice.action_video_busy");
		intentFilter.addAction("com.melbevex.gx.ipioffice.action_other_phone_login");
		intentFilter.setPriority(10000);
		AppUtils.registerPrivateReceiver(this, callReceiver, intentFilter);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Rejecting an incoming call sends a bye message and ends it as not connected.
		case R.id.iv_video_reject:
			stopRingtone();
			sendHangUp(false);
			break;
		// Queued offer and candidate messages are replayed in list order before callAccepted is
		// set. From then on CallReceiver passes new signals straight to handleSignal. An applied
		// offer leads SdpHandler to create and send the answer.
		case R.id.iv_video_accept:
			stopRingtone();
			while (pendingMessages.size() > 0) {
				handleSignal(pendingMessages.remove(0));
			}
			callAccepted = true;
			break;
		// Muting removes the audio track from the local stream, and unmuting adds it back. The
		// stream is then removed from the peer connection and added again.
		case R.id.iv_mic_left:
			if (micOn) {
				micOn = false;
				micIcon.setImageResource(R.drawable.mic_left_selector);
				micText.setText(getString(R.string.mic_on));

				localStream.removeTrack(audioTrack);

				peerConnection.removeStream(localStream);
				peerConnection.addStream(localStream);
			} else {
				micOn = true;
				micIcon.setImageResource(R.drawable.mic_un_left_selector);
				micText.setText(getString(R.string.mic_un));

				localStream.addTrack(audioTrack);

				peerConnection.removeStream(localStream);
				peerConnection.addStream(localStream);
			}
			break;
		case R.id.iv_speaker_right:
			if (speakerOn) {
				speakerOn = false;
				speakerIcon.setImageResource(R.drawable.speaker_right_selector);
				speakerText.setText(getString(R.string.switch_to_speaker));
				disableSpeakerphone();
			} else {
				speakerOn = true;
				speakerIcon
						.setImageResource(R.drawable.telphone_receiver_selector);
				speakerText
						.setText(getString(R.string.switch_to_telphone_receiver));
				enableSpeakerphone();
			}
			break;
		// frontCamera flips first and then the capturer is asked to switch. The flag only tracks
		// which camera should now be active.
		case R.id.iv_camera_right:
			if (frontCamera) {
				frontCamera = false;
				switchCamera(backCameraType);
			} else {
				frontCamera = true;
				switchCamera(frontCameraType);
			}
			break;
		// Marks the hang-up as local so endCall reports selfId. connected decides whether the
		// result is a timed call (type 1) or a cancelled one (type 0).
		case R.id.iv_video_reject_center:
			hungUp = true;
			hungUpLocally = true;
			stopRingtone();
			if (connected) {
				sendHangUp(true);
			} else {
				sendHangUp(false);
			}
			break;
		// Each tap posts a separate hide task, so an earlier task can hide the controls sooner.
		// For example, with taps at 0 s and 2 s, the controls vanish at 3 s.
		case R.id.ll_video_layout:
			bottomLayout.setVisibility(View.VISIBLE);
			cameraRightLayout.setVisibility(View.VISIBLE);
			handler.postDelayed(new Runnable() {

				@Override
				public void run() {
					bottomLayout.setVisibility(View.GONE);
					cameraRightLayout.setVisibility(View.GONE);
				}
			}, 3000);
			break;
		default:
			break;
		}
	}

	/**
	 * The caller hears a waiting tone and the callee hears an incoming ring. Both loop until
	 * stopRingtone runs. An IllegalStateException from starting playback is ignored.
	 */
	private void startRingtone() {
		if (isCallOut) {
			ringPlayer = MediaPlayer.create(context, R.raw.waiting_answer);
		} else {
			ringPlayer = MediaPlayer.create(context, R.raw.ring_incoming);
		}
		try {
			ringPlayer.setLooping(true);
			ringPlayer.start();
		} catch (IllegalStateException e) {
		}

		// End the call if it is not connected within one minute
		handler.postDelayed(new Runnable() {

			@Override
			public void run() {
				if (!connected) {
					hungUpLocally = true;
					endCall(false, true);
				}
			}
		}, 60000);
	}

	/**
	 * The null check makes repeated calls harmless. After release the player is dropped, so the
	 * next call does nothing.
	 */
	private void stopRingtone() {
		if (ringPlayer != null) {
			if (ringPlayer.isPlaying()) {
				ringPlayer.stop();
			}
			ringPlayer.release();
			ringPlayer = null;
		}
	}

	/**
	 * Sends a bye message to the current recipient, then tears down with noAnswer false.
	 */
	private void sendHangUp(boolean isConnected) {
		cmdRequest.setSeq(SequenceGenerator.getInstance().nextId());
		JSONObject content = new JSONObject();
		putJsonValue(content, "type", "bye");
		cmdRequest.setSenderId(selfId);
		cmdRequest.setContent(content.toString());
		netClient.sendText(new Gson().toJson(cmdRequest));
		endCall(isConnected, false);
	}

	/**
	 * hungUp is set first so the timer thread and handleSignal stop. Clearing the handler cancels
	 * the 60 s and 15 s checks and any pending UI or busy tasks. The factory is disposed last,
	 * after the connection and video source it created.
	 */
	private void endCall(boolean isConnected, boolean noAnswer) {
		hungUp = true;
		handler.removeCallbacksAndMessages(null);
		pendingMessages.clear();
		stopRingtone();
		disableSpeakerphone();
		audioManager.setMode(AudioManager.MODE_NORMAL);

		if (peerConnection != null) {
			peerConnection.dispose();
			peerConnection = null;
		}
		if (videoSource != null) {
			videoSource.dispose();
			videoSource = null;
		}
		if (peerConnectionFactory != null) {
			peerConnectionFactory.dispose();
			peerConnectionFactory = null;
		}

		inCall = false;

		// Only an outgoing call returns a result. For example, an unanswered call ended by the 60
		// s check has hungUpLocally true and noAnswer true. That gives hangUpId selfId, resultType
		// 2 and the cancelled text. A connected call gives type 1 with callDuration.
		if (isCallOut) {
			JSONObject videoResult = new JSONObject();
			if (hungUpLocally) {
				putJsonValue(videoResult, "hangUpId", selfId);
			} else {
				putJsonValue(videoResult, "hangUpId", peerId);
			}
			if (isConnected) {
				putJsonValue(videoResult, "resultType", 1);
				putJsonValue(videoResult, "time", "通话时长 " + callDuration);
			} else {
				if (noAnswer) {
					putJsonValue(videoResult, "resultType", 2);
				} else {
					putJsonValue(videoResult, "resultType", 0);
				}
				putJsonValue(videoResult, "time", "已取消");
			}
			Intent intent = new Intent();
			intent.putExtra("content", videoResult.toString());
			setResult(200, intent);
		}

		finish();
	}

	/**
	 * One observer serves every create and set call. Its behaviour depends on localSdp, which also
	 * receives the remote descriptions assigned in handleSignal.
	 */
	private class SdpHandler implements SdpObserver {

		@Override
		public void onCreateFailure(String paramString) {
			Log.e(tag, "onCreateFailure:" + paramString);
		}

		/**
		 * Only offers and answers are stored and applied as the local description.
		 */
		@Override
		public void onCreateSuccess(SessionDescription paramSessionDescription) {
			if ((paramSessionDescription.type == SessionDescription.Type.OFFER)
					|| (paramSessionDescription.type == SessionDescription.Type.ANSWER)) {
				localSdp = paramSessionDescription;
				peerConnection.setLocalDescription(sdpHandler, localSdp);
			}
		}

		@Override
		public void onSetFailure(String paramString) {
			Log.e(tag, "onSetFailure:" + paramString);
		}

		/**
		 * On the caller, the local offer is set and sent because no remote offer arrived. On the
		 * callee, setting the remote offer leads to createAnswer; setting the local answer sends
		 * it and shows the connected UI. When the caller's remote answer is set, nothing is sent
		 * and only the UI changes.
		 */
		@Override
		public void onSetSuccess() {
			if (localSdp.type == SessionDescription.Type.OFFER) {
				if (!remoteOfferReceived) {
					// Work is posted to the UI thread, where the other senders also fill the
					// shared cmdRequest.
					VideoCallActivity.this.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							JSONObject content = new JSONObject();
							putJsonValue(content, "type", "offer");
							putJsonValue(content, "sdp", localSdp.description);
							cmdRequest.setSeq(SequenceGenerator.getInstance().nextId());
							cmdRequest.setContent(content.toString());
							cmdRequest.setSenderId(selfId);
							netClient.sendText(new Gson().toJson(cmdRequest));
						}
					});
				} else {
					peerConnection.createAnswer(sdpHandler, offerConstraints);
				}
			} else if (localSdp.type == SessionDescription.Type.ANSWER) {
				VideoCallActivity.this.runOnUiThread(new Runnable() {

					@Override
					public void run() {
						if (!remoteAnswerReceived) {
							JSONObject content = new JSONObject();
							putJsonValue(content, "type", "answer");
							putJsonValue(content, "sdp", localSdp.description);
							cmdRequest.setSeq(SequenceGenerator.getInstance().nextId());
							cmdRequest.setSenderId(selfId);
							cmdRequest.setContent(content.toString());
							netClient.sendText(new Gson().toJson(cmdRequest));
						}
						showConnectedUi();
					}
				});
			}
		}

	}

	/**
	 * Receives connection events from WebRTC and moves any view or signalling work onto the UI
	 * thread.
	 */
	private class PeerObserver implements PeerConnection.Observer {

		/**
		 * The remote renderer is attached only when the stream has exactly one video track, so
		 * audio-only streams render nothing.
		 */
		@Override
		public void onAddStream(final MediaStream stream) {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					if (stream.videoTracks.size() == 1) {
						stream.videoTracks.get(0).addRenderer(remoteRenderer);
					}
				}
			});
		}

		@Override
		public void onDataChannel(DataChannel paramDataChannel) {
		}

		/**
		 * Each local candidate is sent with label set to sdpMLineIndex and id set to sdpMid.
		 * handleSignal reads the same three keys back into an IceCandidate.
		 */
		@Override
		public void onIceCandidate(final IceCandidate paramIceCandidate) {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					JSONObject content = new JSONObject();
					putJsonValue(content, "type", "candidate");
					putJsonValue(content, "label", paramIceCandidate.sdpMLineIndex);
					putJsonValue(content, "id", paramIceCandidate.sdpMid);
					putJsonValue(content, "sdp", paramIceCandidate.sdp);
					cmdRequest.setSeq(SequenceGenerator.getInstance().nextId());
					cmdRequest.setContent(content.toString());
					cmdRequest.setSenderId(selfId);
					netClient.sendText(new Gson().toJson(cmdRequest));
				}
			});
		}

		/**
		 * DISCONNECTED or FAILED clears connected and schedules a 15 s check. If no CONNECTED
		 * arrives before then, the call ends and is reported as connected. For example, a drop at
		 * t with recovery at t+5 s leaves the check at t+15 s with nothing to do. Other states
		 * leave the flag unchanged.
		 */
		@Override
		public void onIceConnectionChange(PeerConnection.IceConnectionState ice) {

			if (ice == PeerConnection.IceConnectionState.DISCONNECTED
					|| ice == PeerConnection.IceConnectionState.FAILED) {
				connected = false;
				VideoCallActivity.this.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						// End the call if the connection is not restored within 15 seconds
						handler.postDelayed(new Runnable() {
							public void run() {

								if (!connected) {
									hungUp = true;
									endCall(true, false);
								}
							}
						}, 15000);
					}
				});
			} else if (ice == PeerConnection.IceConnectionState.CONNECTED) {
				connected = true;
			}
		}

		@Override
		public void onIceGatheringChange(
				PeerConnection.IceGatheringState paramIceGatheringState) {
		}

		/**
		 * Disposes of the first video track of a stream the peer removed.
		 */
		@Override
		public void onRemoveStream(final MediaStream stream) {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					if (stream.videoTracks.size() > 0) {
						stream.videoTracks.get(0).dispose();
					}
				}
			});
		}

		@Override
		public void onRenegotiationNeeded() {
		}

		@Override
		public void onSignalingChange(PeerConnection.SignalingState paramSignalingState) {
		}
	}

	/**
	 * synchronized together with the connecting flag lets only one timer thread start, even though
	 * every answer calls this. The loop sleeps one second per pass and counts only while
	 * connected. Time spent reconnecting is therefore left out, and the loop exits within about a
	 * second of hungUp being set.
	 */
	private synchronized void startCallTimer() {
		if (!connecting) {
			connecting = true;
			statusText.setText("连接中");
			ThreadUtil.execute(new Runnable() {
				int seconds = 0;

				@Override
				public void run() {
					while (!hungUp) {
						ThreadUtil.sleep(1000L);
						if (connected) {
							seconds++;
							callDuration = OfficeTextUtil
									.formatDurationClock(seconds);
							// The label is updated through the main-thread handler, because this
							// loop runs on a ThreadUtil worker.
							handler.post(new Runnable() {

								@Override
								public void run() {
									statusText.setText(callDuration);
								}
							});
						}
					}
				}
			});

		}
	}

	/**
	 * Reached from SdpHandler once an answer is set, on both sides. The callee's ringtone has
	 * already stopped at accept, so only the caller stops it here.
	 */
	private void showConnectedUi() {
		rejectCenterText.setText(getString(R.string.video_call_hangup));
		bottomLayout.setVisibility(View.VISIBLE);
		if (!isCallOut) {
			acceptLayout.setVisibility(View.GONE);
			rejectLayout.setVisibility(View.GONE);
		} else {
			stopRingtone();
		}
		// For video calls, the name and photo give way to the GL view created in
		// initPeerConnection. The controls hide again after 3 s.
		if (isVideo) {
			callNameText.setVisibility(View.GONE);
			callPhotoView.setVisibility(View.GONE);
			cameraRightLayout.setVisibility(View.VISIBLE);
			videoLayout.setVisibility(View.VISIBLE);
			videoLayout.addView(glView);
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					bottomLayout.setVisibility(View.GONE);
					cameraRightLayout.setVisibility(View.GONE);
				}
			}, 3000);
		}
		startCallTimer();
	}

	/**
	 * Handles hang-up, signalling, busy and relogin broadcasts for this call.
	 */
	class CallReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Only a hang-up from the current peer counts. The reply bye is sent and hungUpLocally
			// stays false, so endCall reports peerId.
			if (intent.getAction().equals("com.melbevex.gx.ipioffice.action_video_hang_up")) {
				int senderId = intent.getIntExtra("senderId", 0);
				if (senderId == peerId) {
					hungUp = true;
					if (connected) {
						sendHangUp(true);
					} else {
						sendHangUp(false);
					}
				}
			} else if (intent.getAction().equals("com.melbevex.gx.ipioffice.action_video_call_msg")) {
				String content = intent.getStringExtra("content");
				try {
					JSONObject handledContent = new JSONObject(content);
					if (callAccepted || isCallOut) {
						handleSignal(handledContent);
					}
				} catch (JSONException e) {
				}
			} else if (intent.getAction().equals("com.melbevex.gx.ipioffice.action_video_busy_resp")) {
				int senderId = intent.getIntExtra("senderId", 0);
				cmdRequest.setSeq(SequenceGenerator.getInstance().nextId());
				JSONObject content = new JSONObject();
				putJsonValue(content, "type", "busy");
				cmdRequest.setRecipientId(senderId);
				cmdRequest.setSenderId(selfId);
				cmdRequest.setContent(content.toString());
				netClient.sendText(new Gson().toJson(cmdRequest));
			} else if (intent.getAction().equals("com.melbevex.gx.ipioffice.action_video_busy")) {
				Toast.makeText(context, "对方忙", Toast.LENGTH_SHORT).show();
				handler.postDelayed(new Runnable() {

					@Override
					public void run() {
						isCallOut = false;
						endCall(false, false);
					}
				}, 1500);
			} else if (intent.getAction().equals(
					"com.melbevex.gx.ipioffice.action_other_phone_login")) {
				hungUpLocally = true;
				hungUp = true;
				DialogUtils
						.showReloginDialog(appContext, netClient, app);
				endCall(true, false);
			}

		}
	}

	/**
	 * Signals are ignored once the call has ended or ICE is connected. An offer or answer is
	 * stored in localSdp before setRemoteDescription, and SdpHandler.onSetSuccess then reads that
	 * stored type. A missing key makes the JSONException end handling silently.
	 */
	private void handleSignal(JSONObject signalContent) {
		if (!hungUp && !connected) {
			try {
				String type = signalContent.getString("type");
				if (type.equals("candidate")) {
					IceCandidate iceCandidate = new IceCandidate(
							signalContent.getString("id"),
							signalContent.getInt("label"),
							signalContent.getString("sdp"));

					peerConnection.addIceCandidate(iceCandidate);
				} else {
					SessionDescription.Type sdpType = null;
					if (type.equals("offer")) {
						remoteOfferReceived = true;
						sdpType = SessionDescription.Type.OFFER;
					} else if (type.equals("answer")) {
						remoteAnswerReceived = true;
						sdpType = SessionDescription.Type.ANSWER;
					}
					localSdp = new SessionDescription(sdpType,
							signalContent.getString("sdp"));

					peerConnection.setRemoteDescription(sdpHandler, localSdp);
				}
			} catch (JSONException e) {
			}
		}
	}

	/**
	 * A failed put is only logged; the message is still sent without that key.
	 */
	private void putJsonValue(JSONObject contentJson, String key, Object value) {
		try {
			contentJson.put(key, value);
		} catch (JSONException e) {
			Log.e(tag, "JSONException:" + e);
		}
	}

	/**
	 * 切换摄像头
	 * 
	 * @param i
	 *            1为前置，2为后置
	 */
	private void switchCamera(int i) {
		// A capturer exists only in video calls, so audio calls ignore the camera button. The
		// completion callback does nothing.
		if (videoCapturer != null) {
			videoCapturer.switchCamera(new Runnable() {

				@Override
				public void run() {

				}
			});
		}
	}

	/**
	 * Tries "Camera <index>, Facing <facing>, Orientation <degrees>" names: front names first,
	 * then back, index 0 to 1, orientation 0, 90, 180, 270. A null capturer is skipped. The first
	 * one whose facing matches the requested type is returned. For example, a front camera named
	 * with index 1 and orientation 270 is found on the eighth attempt.
	 */
	private VideoCapturerAndroid createCapturer(int isFront) {
		String cameraFacing[] = new String[] { "front", "back" };
		int cameraIndex[] = new int[] { 0, 1 };
		int cameraOrientation[] = new int[] { 0, 90, 180, 270 };
		for (String facing : cameraFacing) {
			for (int index : cameraIndex) {
				for (int orientation : cameraOrientation) {
					String name = "Camera " + index + ", " + "Facing " + facing
							+ ", Orientation " + orientation;
					VideoCapturerAndroid capturer = VideoCapturerAndroid.create(
							name, new VideoCapturerAndroid.CameraErrorHandler() {

								@Override
								public void onCameraError(String paramString) {
								}
							});

					if (isFront == frontCameraType) {
						if (capturer != null && facing.equals("front")) {
							return capturer;
						}
					} else {
						if (isFront == backCameraType) {
							if (capturer != null && facing.equals("back")) {
								return capturer;
							}
						}
					}
				}
			}
		}
		// Reached when no name resolved for the requested facing, or when the type is neither 1
		// nor 2.
		throw new RuntimeException("Failed to open capturer");
	}

	/**
	 * Saves the current voice-call volume before raising it. The speaker is switched on and the
	 * volume set to maximum only if the speaker was off. Exceptions are swallowed.
	 */
	private void enableSpeakerphone() {
		try {
			audioManager.setMode(AudioManager.MODE_IN_CALL);
			savedVolume = audioManager.getStreamVolume(AudioManager.STREAM_VOICE_CALL);

			if (!audioManager.isSpeakerphoneOn()) {
				audioManager.setMode(AudioManager.MODE_IN_CALL);
				audioManager.setSpeakerphoneOn(true);
				audioManager.setStreamVolume(AudioManager.STREAM_VOICE_CALL,
						audioManager
								.getStreamMaxVolume(AudioManager.STREAM_VOICE_CALL),
						0);
			}
		} catch (Exception e) {
		}
	}

	/**
	 * Restores the saved volume only when the speaker is on, so calling it with the earpiece
	 * active, as endCall may do, changes nothing.
	 */
	public void disableSpeakerphone() {
		try {
			if (audioManager != null) {
				if (audioManager.isSpeakerphoneOn()) {
					audioManager.setSpeakerphoneOn(false);
					audioManager.setStreamVolume(AudioManager.STREAM_VOICE_CALL,
							savedVolume, 0);
				}
			}
		} catch (Exception e) {
		}
	}
}
