/*
 * Takes each action fired by a layout element or the menu. It first re-dispatches the action to
 * every AveActionListener registered with DispatchListenersManager, then carries it out. Web,
 * article, anchor, marker, popup, modal-document, quit, mail and broadcast actions act on the
 * reader view or the activity. Every other type is applied to the elements of the current page
 * named by the action's content ID and group ID. Each cast follows the type code, so every action
 * type must arrive as its matching description class.
 */
package com.ralvavan.dp.reader.engine;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.ralvavan.dp.reader.ReaderActivity;
import com.ralvavan.dp.reader.ReaderModalActivity;
import com.ralvavan.dp.reader.layoutelements.AveActionListener;
import com.ralvavan.dp.reader.layoutelements.LayoutElement;
import com.ralvavan.dp.reader.layoutelements.LayoutElementMedia;
import com.ralvavan.dp.reader.layoutelements.image.LEImage;
import com.ralvavan.dp.reader.layoutelements.imagescollection.LEImagesCollection;
import com.ralvavan.dp.reader.layoutelements.map.LEMap;
import com.ralvavan.dp.reader.model.actions.AveActionBroadcastNotification;
import com.ralvavan.dp.reader.model.actions.AveActionChangeContentIndex;
import com.ralvavan.dp.reader.model.actions.AveActionDescription;
import com.ralvavan.dp.reader.model.actions.AveActionGoToAnchor;
import com.ralvavan.dp.reader.model.actions.AveActionGoToArticle;
import com.ralvavan.dp.reader.model.actions.AveActionGoToMarker;
import com.ralvavan.dp.reader.model.actions.AveActionGoToWeb;
import com.ralvavan.dp.reader.model.actions.AveActionHideElement;
import com.ralvavan.dp.reader.model.actions.AveActionMapGoToLocation;
import com.ralvavan.dp.reader.model.actions.AveActionMediaGoTo;
import com.ralvavan.dp.reader.model.actions.AveActionReadModalAVE;
import com.ralvavan.dp.reader.model.actions.AveActionSendMail;
import com.ralvavan.dp.reader.model.actions.AveActionShowPopup;
import com.ralvavan.events.DispatchEvent;
import com.ralvavan.events.DispatchListenersManager;

import java.util.ArrayList;
import java.util.List;

/**
 * Runs the actions of the layout elements (and of the menu) on the reader view and on the
 * elements they target. The dispatch listeners of AveActionListener hear every action first.
 */
public class AveActionController implements AveActionListener {

	/**
	 * Supplies the context, the current page's elements and the navigation methods used below.
	 */
	private final ReaderView _readerView;

	public AveActionController(ReaderView readerView) {
		_readerView = readerView;
	}

	@Override
	public void onAveActionHappened(final View sender, final AveActionDescription action) {
		// Listeners hear the action before it runs, so for QUIT they are told before the activity
		// finishes.
		DispatchListenersManager.getInstance().perform(new DispatchEvent<AveActionListener>(AveActionListener.class) {
			@Override
			public void dispatch(AveActionListener listener) {
				listener.onAveActionHappened(sender, action);
			}
		});

		Context context = _readerView.getContext();
		switch (action.getType()) {
		case AveActionDescription.ACTION_TYPE_GOTOWEB:
			_readerView.goToWeb(sender, (AveActionGoToWeb) action);
			break;
		case AveActionDescription.ACTION_TYPE_GOTOARTICLE:
			AveActionGoToArticle goToArticle = (AveActionGoToArticle) action;
			_readerView.goToPageInArticle(goToArticle.getArticleIndex(), goToArticle.getPageIndex());
			break;
		case AveActionDescription.ACTION_TYPE_GOTOANCHOR:
			_readerView.goToAnchor(((AveActionGoToAnchor) action).getAnchorId());
			break;
		case AveActionDescription.SPECIAL_ACTION_TYPE_GOTO_MARKER:
			_readerView.executeGoToMarker((AveActionGoToMarker) action);
			break;
		case AveActionDescription.ACTION_TYPE_SHOWPOPUP:
			// An action from the menu may have no sender; the reader view then anchors the popup.
			_readerView.showPopup(sender != null ? sender : _readerView, (AveActionShowPopup) action);
			break;
		case AveActionDescription.ACTION_TYPE_READMODALAVE:
			Intent modal = new Intent(context, ReaderModalActivity.class);
			// Extras are copied only from an activity context that has them; otherwise the modal
			// reader gets just the document path.
			if (context instanceof Activity && ((Activity) context).getIntent().getExtras() != null) {
				modal.putExtras(((Activity) context).getIntent().getExtras());
			}
			// Set after copying, so it overrides the path from the current reader's intent.
			modal.putExtra(ReaderActivity.EXTRA_DOCUMENT_PATH, ((AveActionReadModalAVE) action).getDocumentPath());
			context.startActivity(modal);
			break;
		case AveActionDescription.ACTION_TYPE_QUIT:
			// Only an activity context can be finished; with any other context QUIT does nothing.
			if (context instanceof Activity) {
				((Activity) context).finish();
			}
			break;
		case AveActionDescription.ACTION_TYPE_SENDMAIL:
			AveActionSendMail mail = (AveActionSendMail) action;
			// A null recipient becomes an empty mailto address, so the mail app opens with no
			// address filled in.
			Intent send = new Intent(Intent.ACTION_SENDTO, Uri.fromParts("mailto", mail.getTo() != null ? mail.getTo() : "", null));
			send.putExtra(Intent.EXTRA_SUBJECT, mail.getSubject());
			send.putExtra(Intent.EXTRA_TEXT, mail.getBody());
			context.startActivity(Intent.createChooser(send, null));
			break;
		case AveActionDescription.ACTION_TYPE_BROADCAST_NOTIFICATION:
			AveActionBroadcastNotification notification = (AveActionBroadcastNotification) action;
			// The action name is built from the package name: package a.b gives
			// "a.b.intent.action.notification".
			Intent broadcast = new Intent(context.getPackageName() + ".intent.action.notification");
			broadcast.putExtra("notificationType", "actionNotification");
			broadcast.putExtra("notificationId", notification.getNotificationId());
			broadcast.putExtra("notificationParameter", notification.getNotificationParameter());
			context.sendBroadcast(broadcast);
			break;
		default:
			// Each target gets the action in turn; if none is found, nothing happens.
			for (LayoutElement<?> target : getLayoutElementsTarget(action)) {
				applyOnElement(target, action);
			}
			break;
		}
	}

	/** Actions that change the elements they target. */
	private void applyOnElement(LayoutElement<?> target, AveActionDescription action) {
		switch (action.getType()) {
		case AveActionDescription.ACTION_TYPE_HIDEELEMENT:
			int hidden = ((AveActionHideElement) action).getHidden();
			// TOGGLED hides an element that is visible and shows one that is not; otherwise HIDDEN
			// hides and any other state shows. INVISIBLE keeps the element's place in the layout.
			boolean hide = hidden == AveActionHideElement.HIDDEN_STATE_TOGGLED ? target.getVisibility() == View.VISIBLE
					: hidden == AveActionHideElement.HIDDEN_STATE_HIDDEN;
			target.setVisibility(hide ? View.INVISIBLE : View.VISIBLE);
			break;
		case AveActionDescription.ACTION_TYPE_CHANGECONTENTINDEX:
			// Targets of other kinds ignore the index.
			if (target instanceof LEImagesCollection) {
				((LEImagesCollection) target).setCurrentIndex(((AveActionChangeContentIndex) action).getIndex());
			}
			break;
		case AveActionDescription.ACTION_TYPE_COLLECTIONSHOWFULLSCREEN:
		// Both fullscreen types are handed to the element itself, whatever its kind.
		case AveActionDescription.ACTION_TYPE_SHOWOVERLAYFULLSCREEN:
			target.startFullscreen();
			break;
		case AveActionDescription.SPECIAL_ACTION_TYPE_MEDIA_GOTO:
			if (target instanceof LayoutElementMedia) {
				AveActionMediaGoTo goTo = (AveActionMediaGoTo) action;
				((LayoutElementMedia<?>) target).goToMedia(goTo.getTargetPosition(), goTo.isPlaying());
			}
			break;
		case AveActionDescription.SPECIAL_ACTION_TYPE_MAP_GOTO_LOCATION:
			if (target instanceof LEMap) {
				AveActionMapGoToLocation location = (AveActionMapGoToLocation) action;
				((LEMap) target).goToLocation(location.getLatitude(), location.getLongitude(), location.getZoom(), location.getMapType());
			}
			break;
		case AveActionDescription.ACTION_TYPE_START:
		case AveActionDescription.ACTION_TYPE_RESET:
		case AveActionDescription.ACTION_TYPE_PAUSE:
		case AveActionDescription.ACTION_TYPE_TOGGLE:
			if (target instanceof LayoutElementMedia) {
				LayoutElementMedia<?> media = (LayoutElementMedia<?>) target;
				// RESET rewinds to 0 without playing; PAUSE, or TOGGLE while playing, pauses;
				// START, or TOGGLE while stopped, plays.
				if (action.getType() == AveActionDescription.ACTION_TYPE_RESET) {
					media.goToMedia(0, false);
				} else if (action.getType() == AveActionDescription.ACTION_TYPE_PAUSE
						|| (action.getType() == AveActionDescription.ACTION_TYPE_TOGGLE && media.isMediaPlaying())) {
					media.pauseMedia();
				} else {
					media.playMedia();
				}
			}
			break;
		case AveActionDescription.ACTION_TYPE_STARTANIMATION:
			// Animation actions only reach images whose Ken Burns effect is turned on; others
			// ignore them.
			if (target instanceof LEImage && ((LEImage) target).isKenBurnsActivated()) {
				((LEImage) target).startAnimationKenburns();
			}
			break;
		case AveActionDescription.ACTION_TYPE_STOPANIMATION:
			if (target instanceof LEImage && ((LEImage) target).isKenBurnsActivated()) {
				((LEImage) target).getKenBurnsImageView().stopAnimationWithCurrent();
			}
			break;
		default:
			break;
		}
	}

	/**
	 * The elements of the current page named by the action's content ID and group ID.
	 */
	public List<LayoutElement<?>> getLayoutElementsTarget(AveActionDescription action) {
		// The content-ID match goes first, then group matches not already listed, so an element
		// named both ways gets the action once.
		List<LayoutElement<?>> targets = new ArrayList<LayoutElement<?>>();
		// Only the current layout container is searched, so elements of other pages are never
		// targeted.
		List<LayoutElement<?>> elements = _readerView.getCurrentLayoutContainer().getLayoutElements();
		if (action.getContentID() != null) {
			LayoutElement<?> target = _readerView.findLayoutElementByID(action.getContentID(), elements);
			if (target != null) {
				targets.add(target);
			}
		}
		if (action.getGroupID() != null) {
			for (LayoutElement<?> target : _readerView.findLayoutElementByGroupID(action.getGroupID(), elements)) {
				if (target != null && !targets.contains(target)) {
					targets.add(target);
				}
			}
		}
		return targets;
	}
}
