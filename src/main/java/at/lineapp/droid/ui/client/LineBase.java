/*
 * Binds a client line's state to recycled grid or list row views and turns touches on the grid
 * background into push-to-talk and permanent-link requests. Setting a holder first detaches it
 * from any other line through two static maps, releasing that line's avatar bitmap, then calls the
 * subclass hook. updateLineState reads the client's local and remote states to pick colors,
 * overlays and the progress animation, and reports the start and end of permanent sessions.
 * Touches pass through onTouch into a GestureDetector whose taps and double taps reach the
 * protected handlers, so setListeners must run before the first touch.
 */
package at.lineapp.droid.ui.client;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.support.v4.view.MotionEventCompat;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewParent;
import android.widget.FrameLayout;
import android.widget.SeekBar;

import at.lineapp.droid.R;
import at.lineapp.droid.analytics.TrackingEvents;
import at.lineapp.droid.client.behaviours.ClientBehaviour;
import at.lineapp.droid.config.FeatureManager;
import at.lineapp.droid.config.LineappSettings;
import at.lineapp.droid.events.UpdateSettingsEvent;
import at.lineapp.droid.service.LineappMainService;
import at.lineapp.droid.ui.animations.ProgressAnimation;
import at.lineapp.droid.ui.client.grid.GridViewHolder;
import at.lineapp.droid.ui.client.list.ListViewHolder;
import at.lineapp.droid.ui.controls.RequestingPermanentView;
import at.lineapp.droid.ui.dialogs.DialogHandler;
import at.lineapp.droid.utils.LogUtils;
import at.lineapp.droid.utils.images.ImageHandler;
import at.lineapp.droid.utils.threading.ThreadUtils;
import at.lineapp.droid.utils.ui.UserInterfaceUtils;
import at.lineapp.lineapplib.client.Client;
import at.lineapp.lineapplib.client.statemachine.ClientState;
import at.lineapp.lineapplib.client.statemachine.ConnectionState;

import java.util.HashMap;
import java.util.UUID;

import org.slf4j.Logger;

@SuppressLint("ResourceAsColor")
public abstract class LineBase extends GestureDetector.SimpleOnGestureListener implements View.OnTouchListener, SeekBar.OnSeekBarChangeListener {
	private static final Logger Log = LogUtils.create(LineBase.class);
	
	protected Context context;
	
	protected GridViewHolder gridViewHolder;
	/**
	 * Maps each grid holder to the one line that currently draws into it; only the
	 * main-thread-guarded setter touches it, so a recycled holder can be taken away from its
	 * previous line.
	 */
	private final static HashMap<GridViewHolder, LineBase> gridHolderMapping = new HashMap<GridViewHolder, LineBase>();
    protected ListViewHolder listViewHolder;
	/**
	 * Same ownership map for list holders, kept apart from the grid map so one line can own a
	 * holder of each kind.
	 */
	private final static HashMap<ListViewHolder, LineBase> listHolderMapping = new HashMap<ListViewHolder, LineBase>();
	
	protected ClientBehaviour behaviour;
	/**
	 * Key passed to ImageHandler when an avatar bitmap is released as a holder is taken away.
	 */
	protected String bitmapKey;
	
	protected GestureDetector gestureDetector;
	
	/**
	 * Parent of the touched view, remembered on ACTION_DOWN so setPTT can stop it from
	 * intercepting the rest of the press.
	 */
	protected ViewParent parentView;
	
	private ProgressAnimation progress;
	
	/**
	 * Guards the tracking calls so each permanent session reports one start and one end, however
	 * often the state is redrawn.
	 */
	private boolean isTrackingPermanent = false;
	
	/**
	 * True while the listen-only chooser shown by a double tap waits for the deciding single tap.
	 */
	private boolean isListenOnlyRequestShowing = false;
	
	protected LineBase(Context activity, ClientBehaviour behaviour){
		this.behaviour = behaviour;
		this.context = activity;
	}
	
	/**
	 * onTouch feeds every event to gestureDetector, so this must run before the grid background
	 * receives touches.
	 */
	public void setListeners(){
		gestureDetector = new GestureDetector(context, this);
	}
	
	/**
	 * Reapplies the add and delete button images by name on the list row; grid holders are left
	 * untouched.
	 */
	public void updateButtons(UpdateSettingsEvent evt) {
		if (listViewHolder != null) {
            UserInterfaceUtils.setBackgroundImage("line_list_add", listViewHolder.btnAdd);
            UserInterfaceUtils.setBackgroundImage("line_list_delete", listViewHolder.btnDelete);
		}
	}
	
	/**
	 * Called on the previous owner when its holder is reassigned; clearing the image first means
	 * the released bitmap is no longer shown.
	 */
	private void removeGridViewHolder(){
		if (gridViewHolder != null){
			Drawable drawable = gridViewHolder.avatar.getDrawable();
			
			gridViewHolder.avatar.setImageResource(android.R.color.transparent);
			
			if (drawable != null && drawable instanceof BitmapDrawable){
				ImageHandler.getImageHandler(null).releaseBitmap(bitmapKey, ((BitmapDrawable)drawable).getBitmap());				
			}
		}
		
		gridViewHolder = null;
	}
	
	private void removeListViewHolder(){
		if (listViewHolder != null){
			Drawable drawable = listViewHolder.avatar.getDrawable();
			
			listViewHolder.avatar.setImageResource(android.R.color.transparent);
			
			if (drawable != null && drawable instanceof BitmapDrawable){
				ImageHandler.getImageHandler(null).releaseBitmap(bitmapKey, ((BitmapDrawable)drawable).getBitmap());				
			}
		}
		
		listViewHolder = null;
	}
	
	/**
	 * Returns early off the main thread, because the static map and the views are only handled
	 * there.
	 */
	public final void setListViewHolder(ListViewHolder holder){
		if (Looper.myLooper() != Looper.getMainLooper()) {
			Log.error("CALLED setViewHolder(GridViewHolder holder) from non-UI-Thread");
			return;
		}
		
		if (holder == null) {
			Log.error("HOLDER IS NULL");
			return;
		}
		
		// If another line owned this holder, it drops its reference and releases its avatar
		// bitmap; reassigning to the same line skips this.
		LineBase line = listHolderMapping.remove(holder);
		if (line != null && !line.equals(this)){
			line.removeListViewHolder();
		}
		
		// Removes this line's old holder from the map so it cannot later be found as still owned;
		// with no old holder, this removes a null key and changes nothing.
		listHolderMapping.remove(listViewHolder);
		
		listViewHolder = holder;
		
		onSetListViewHolder();
		
		listHolderMapping.put(holder, this);
	}
	
	/**
	 * Same ownership handover as the list setter, plus wiring of the volume bar and the touch
	 * surface to this line.
	 */
	public final void setGridViewHolder(GridViewHolder holder, boolean selectedState){
		if (Looper.myLooper() != Looper.getMainLooper()) {
			Log.error("CALLEED setViewHolder(GridViewHolder holder) from non-UI-Thread");
			return;
		}
		
		if (holder == null) {
			Log.error("HOLDER IS NULL");
			return;
		}
		
		LineBase line = gridHolderMapping.remove(holder);
		if (line != null && !line.equals(this)){
			line.removeGridViewHolder();
		}
		
		gridHolderMapping.remove(gridViewHolder);
		
		gridViewHolder = holder;
		
		// Margins are reset to zero, so whatever a previous line left on this recycled avatar view
		// is cleared.
		FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams)gridViewHolder.avatar.getLayoutParams();
		lp.setMargins(0, 0, 0, 0);
		gridViewHolder.avatar.setLayoutParams(lp);
		
		gridViewHolder.volumebar.setOnSeekBarChangeListener(this);
		gridViewHolder.background.setOnTouchListener(this);
		
		// Selection is set from the argument each time, as the recycled holder may still show
		// another line's selection.
		gridViewHolder.selected.setVisibility(selectedState ? View.VISIBLE : View.INVISIBLE);
		
		onSetGridViewHolder();
		
		gridHolderMapping.put(holder, this);
	}
	
	public abstract String getName();
	
	public abstract void togglePTT();

    public abstract void togglePermanent();
	
	protected abstract void onSetGridViewHolder();
	
	protected abstract void onSetListViewHolder();
	
	/**
	 * Must run on the UI thread, as it writes to views; updateLineStateOnUiThread posts it there.
	 */
	protected void updateLineState(Client client){
        if (client.getLocaleState() == ClientState.PERMANENT_ESTABLISHED && !isTrackingPermanent){
			TrackingEvents.mgmt_perma_start(client.isLocalListenOnly() || client.isRemoteListenOnly());
			isTrackingPermanent = true;
		}
        if(client.getLocaleState() == ClientState.IDLE && isTrackingPermanent){
			TrackingEvents.mgmt_perma_end();
			isTrackingPermanent = false;
		}
		
			// A side's listen-only flag is cleared once that side is neither requesting nor in a
			// permanent link, so a later request starts without it.
			if (client.getLocaleState() != ClientState.REQUESTING_PERMANET && client.getLocaleState() != ClientState.PERMANENT_ESTABLISHED){
				client.setLocaleListenOnly(false);
			}
			
			if (client.getRemoteState() != ClientState.REQUESTING_PERMANET && client.getRemoteState() != ClientState.PERMANENT_ESTABLISHED){
				client.setRemoteListenOnly(false);
			}
        if (gridViewHolder != null) {
            try{
                // If resolving the value as a color resource throws, the catch applies the same
                // value directly as a color.
                gridViewHolder.background.setBackgroundColor(context.getResources().getColor(ClientUiHandler.getBackgroundColor(client, behaviour)));
            }
            catch(Exception ex){
                gridViewHolder.background.setBackgroundColor(ClientUiHandler.getBackgroundColor(client, behaviour));
            }

            // Sized to fill the background, also before its first layout.
            setPermanentRequest(client, ClientUiHandler.getRequestingPermaViewEnabled(client, behaviour));
			
			setInProgressAnimation(ClientUiHandler.getProgressAnimationEnabled(client, behaviour));

            ClientUiHandler.setStateImage(client, gridViewHolder.state, behaviour);

            // The listen-only overlay stays only while the chooser is awaiting its tap; otherwise
            // every redraw hides it.
            Log.debug("udpate listen only, hide");
            if (!isListenOnlyRequestShowing) {
                UserInterfaceUtils.toggleAlpha(gridViewHolder.listenOnly, false);
            }
        }
        if (listViewHolder != null) {
            // Disabled clients use the themed "client_disabled" color and fall back to gray when
            // the helper returns false; paired clients use the state color; all others use
            // "client_enabled" or white.
            if(client.isDisabled()){
                if(!UserInterfaceUtils.setBackgroundColor("client_disabled", listViewHolder.background))
                    setBackgroundColor(R.color.gray);
            }
            else if(client.getState() == ConnectionState.PAIRED){
                try{
                    listViewHolder.background.setBackgroundColor(context.getResources().getColor(ClientUiHandler.getBackgroundColor(client, behaviour)));
                }
                catch(Exception ex){
                    listViewHolder.background.setBackgroundColor(ClientUiHandler.getBackgroundColor(client, behaviour));
                }
            }
            else {
                if(!UserInterfaceUtils.setBackgroundColor("client_enabled", listViewHolder.background))
                    listViewHolder.background.setBackgroundColor(ThreadUtils.getContext().getResources().getColor(R.color.white));
            }
        }

		setForegroundColor(client);
	}
	
	/**
	 * Lets callers on any thread trigger a redraw; the client is captured and read when the
	 * runnable runs.
	 */
	protected void updateLineStateOnUiThread(final Client client){
		ThreadUtils.runOnUiThread(new Runnable(){
			@Override
            public void run(){
                updateLineState(client);
            }
        });
    }
    
    /**
     * Assumes listViewHolder is set; only the disabled branch of the list update calls it.
     */
    private void setBackgroundColor(int colorId){
        listViewHolder.background.setBackgroundColor(ThreadUtils.getContext().getResources().getColor(colorId));            
    }
    
    /**
     * The list holder wins when both are set: its text is black unless the client is paired and
     * active, while grid text is always white.
     */
    private void setForegroundColor(Client client){
    	if (listViewHolder != null){
	    	int color = R.color.black;
	    	
			if (client.isPairedAndActive()){
				color = ClientUiHandler.getForegroundColor(client, behaviour);
			}
			
			listViewHolder.name.setTextColor(ThreadUtils.getContext().getResources().getColor(color));
			listViewHolder.role.setTextColor(ThreadUtils.getContext().getResources().getColor(color));
		}
		else if (gridViewHolder != null){
	    	gridViewHolder.name.setTextColor(ThreadUtils.getContext().getResources().getColor(R.color.white));
	    	gridViewHolder.role.setTextColor(ThreadUtils.getContext().getResources().getColor(R.color.white));
	    }
    }

	/**
	 * Uses gridViewHolder without a check; it is only called inside the grid branch of
	 * updateLineState.
	 */
	private void setPermanentRequest(Client client, Boolean enabled) {
		RequestingPermanentView permaView = gridViewHolder.perma;
		if(enabled) {
			permaView.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));

			permaView.setListenOnlyEnabled(client.isRemoteListenOnly());
		}

		UserInterfaceUtils.toggleAlpha(permaView, enabled);
	}
	
	private void setInProgressAnimation(Boolean enabled){
		if(enabled){
			// Created once on first use and reused for later starts.
			if (progress == null){
				progress = new ProgressAnimation(gridViewHolder.permaAnimation);
			}
			gridViewHolder.permaAnimation.startAnimation(progress);
			gridViewHolder.permaAnimation.setAlpha(1.0f);
		}
		else{
			gridViewHolder.permaAnimation.clearAnimation();
			gridViewHolder.permaAnimation.setAlpha(0.0f);
		}
	}
	
	/**
	 * Local PTT against an idle remote ends the PTT session; the local state returns to idle
	 * unless push-to-talk is both unlocked and switched on in settings, which keeps it in PTT.
	 */
	protected void resetClientState(UUID uuid){
		Client client = LineappMainService.getClientProvider().getClient(uuid);
		if (client != null) {
            ClientState localeState = client.getLocaleState();
            ClientState remoteState = client.getRemoteState();
            if(localeState == ClientState.PTT && remoteState == ClientState.IDLE){
                TrackingEvents.mgmt_ptt_end();
				if(!FeatureManager.instance().isFeatureUnlocked(FeatureManager.Features.PUSH_TO_TALK_ON) || !LineappSettings.preferences.getBoolean("feature_pushToTalk"))
                    client.setLocaleState(ClientState.IDLE);
            }
            else if (localeState == ClientState.REQUESTING_PERMANET || localeState == ClientState.PERMANENT_ESTABLISHED || remoteState == ClientState.REQUESTING_PERMANET || remoteState == ClientState.PERMANENT_ESTABLISHED){
			}
			else{
                client.setLocaleState(ClientState.IDLE);
			}
		}
	}
	
	protected void fixCancelState(UUID uuid){
		Client client = LineappMainService.getClientProvider().getClient(uuid);
		if (client != null) {
			ClientState localeState = client.getLocaleState();
            if (localeState == ClientState.REQUESTING_PERMANET){
			}
		}
		
	}

	protected abstract void onActionUp();

	protected abstract void onActionCancel();


	/**
	 * Always returns true to consume the whole gesture, so the MOVE, UP and CANCEL events after
	 * DOWN keep arriving here.
	 */
	public boolean onTouch(View v, MotionEvent e) {
		int action = MotionEventCompat.getActionMasked(e);
		Log.warn("touch event " + v.getParent());
        // The detector sees every event before the switch, so taps and double taps are recognized
        // independently of the UP/CANCEL handling.
        gestureDetector.onTouchEvent(e);       
        switch (action) {
        	case MotionEvent.ACTION_DOWN:
        		parentView = v.getParent();
        		break;
        	case MotionEvent.ACTION_UP:
        		parentView = null;
        		onActionUp();
        		break;
        	case MotionEvent.ACTION_CANCEL:
        		parentView = null;
        		onActionCancel();
        		break;
        	default:
        		break;
        }

		return true;
	}
	
	protected void setPTT(UUID uuid){
		Log.warn("setPTT");
		// Keeps a scrolling parent from taking over the press while PTT is held.
		if (parentView != null){
    		parentView.requestDisallowInterceptTouchEvent(true);
		}
        Client client = LineappMainService.getClientProvider().getClient(uuid);
        if (client != null && !client.isDisabled()) {
            // PTT starts only from a local idle state when the behaviour allows outgoing PTT and
            // the remote side is idle or already in PTT.
            if (client.getLocaleState() == ClientState.IDLE &&
                    this.behaviour.isPttOutgoingAllowed() &&
                    (client.getRemoteState() == ClientState.IDLE || client.getRemoteState() == ClientState.PTT)) {
                client.setLocaleState(ClientState.PTT);
                TrackingEvents.mgmt_ptt_start();
            }
        }
	}

    /**
     * Both the unlock and the user preference are required.
     */
    private boolean isListenOnlyEnabled(){
        return FeatureManager.instance().isFeatureUnlocked(FeatureManager.Features.LISTEN_ONLY) &&
				LineappSettings.preferences.getBoolean("feature_listenonly");
    }
	
	/**
	 * Reads tap coordinates against grid overlays, so it expects a grid holder; always returns
	 * true to report the tap as handled.
	 */
	protected boolean onSingleTapConfirmed(UUID uuid, MotionEvent e, boolean maxPermaReached) {
		Client client = LineappMainService.getClientProvider().getClient(uuid);
		
		if (client != null && !client.isDisabled()){
			if (client.getLocaleState() == ClientState.IDLE && isListenOnlyEnabled() && isListenOnlyRequestShowing){
				// A hit on the chooser's handled area means a normal link, so the listen-only flag
				// is the negation of handleClickEvent.
				client.setLocaleListenOnly(!gridViewHolder.listenOnly.handleClickEvent(e.getX(), e.getY()));
				UserInterfaceUtils.toggleAlpha(gridViewHolder.listenOnly, false);
				isListenOnlyRequestShowing = false;

                // After the chooser, the permanent request goes out only if the remote side is
                // still idle and the client has permanent capabilities; otherwise the tap falls
                // through to the checks below.
                if(client.getRemoteState() == ClientState.IDLE && client.hasPermanentCapabilities()){
                    client.setLocaleState(ClientState.REQUESTING_PERMANET);
                    return true;
                }
			}

			// Answering an incoming request: a tap on the accept area establishes the link unless
			// the cap is reached, which shows a dialog instead; a tap anywhere else denies it.
			if (behaviour.isPermanentAllowed() && client.getLocaleState() == ClientState.IDLE && client.getRemoteState() == ClientState.REQUESTING_PERMANET){
				if (gridViewHolder.perma.handleClickEvent(e.getX(), e.getY())){
					if (maxPermaReached){
						DialogHandler.showNoMorePermaLinesAvailable(context);
					}
					else{
                        client.setLocaleState(ClientState.PERMANENT_ESTABLISHED);
					}
				}
				else{
                    client.setLocaleState(ClientState.DENYING_PERMANENTREQUEST);
				}
			}
			else{
                // With both sides established, a single tap ends the link by entering the denying
                // state.
                if (client.getLocaleState() == ClientState.PERMANENT_ESTABLISHED && client.getRemoteState() == ClientState.PERMANENT_ESTABLISHED){
                    client.setLocaleState(ClientState.DENYING_PERMANENTREQUEST);
				}
			
                // A pending outgoing request with an idle remote is withdrawn to idle when the
                // behaviour allows cancelling; this cannot follow the branch above, since that
                // leaves the local state denying.
                if (client.getLocaleState() == ClientState.REQUESTING_PERMANET && client.getRemoteState() == ClientState.IDLE && behaviour.isPermanentRequestCancelAllowed()) {							
                    client.setLocaleState(ClientState.IDLE);
				}				
			}
		}
		
		return true;
	}
	
	/**
	 * A double tap starts a permanent request from both sides idle; when listen-only is available,
	 * it only opens the chooser and the next single tap sends the request.
	 */
	protected boolean onDoubleTap(UUID uuid, boolean maxPermaReached){
		if (maxPermaReached){
			DialogHandler.showNoMorePermaLinesAvailable(context);
		}
		else{
			Client client = LineappMainService.getClientProvider().getClient(uuid);
			
			if (client != null && !client.isDisabled()){
				if (behaviour.isPermanentRequestAllowed() && client.getLocaleState() == ClientState.IDLE && client.getRemoteState() == ClientState.IDLE && client.hasPermanentCapabilities()){
					Log.debug("Idle and Has Permament Capabilities");

					if(isListenOnlyEnabled()){
						Log.debug("Listen only showing");
						UserInterfaceUtils.toggleAlpha(gridViewHolder.listenOnly, true);
						isListenOnlyRequestShowing = true;				
					}
					else{
						Log.debug("Listen only not showing");
						client.setLocaleState(ClientState.REQUESTING_PERMANET);
						isListenOnlyRequestShowing = false;
					}
				}
			}
		}
		return true;
	}
}
