/*
 * Works as a SAX sub-handler: a host parser forwards its element and character events while inside
 * an action, and this class collects the action attributes and a name-to-value map of parameters.
 * On the closing action tag it creates the object through
 * AveActionDescription.createActionDescription, copies the common attributes, then fills
 * type-specific fields from the parameters. The host checks isDone and then takes getAction. A new
 * action start resets attributes, parameters and result, so one instance can serve several
 * actions.
 */
package com.ralvavan.dp.reader.parser;

import com.ralvavan.dp.reader.model.AVEDocument;
import com.ralvavan.dp.reader.model.Constants;
import com.ralvavan.dp.reader.model.actions.AveActionBroadcastNotification;
import com.ralvavan.dp.reader.model.actions.AveActionChangeContentIndex;
import com.ralvavan.dp.reader.model.actions.AveActionDescription;
import com.ralvavan.dp.reader.model.actions.AveActionGoToAnchor;
import com.ralvavan.dp.reader.model.actions.AveActionGoToArticle;
import com.ralvavan.dp.reader.model.actions.AveActionGoToWeb;
import com.ralvavan.dp.reader.model.actions.AveActionHideElement;
import com.ralvavan.dp.reader.model.actions.AveActionReadModalAVE;
import com.ralvavan.dp.reader.model.actions.AveActionSendMail;
import com.ralvavan.dp.reader.model.actions.AveActionShowPopup;
import com.ralvavan.dp.reader.model.actions.AveActionStartGame;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.xml.sax.Attributes;

/**
 * Builds one action from &lt;action type contentID groupID statTag trigger&gt; and its
 * &lt;parameter name value&gt; children (or the attributes of an &lt;actionData&gt;).
 * One instance is reused for every action of an element.
 */
public class AVEActionParser {

	private final AVEDocument _aveDocument;
	/**
	 * Replaced rather than cleared at each action start, since toMap always returns a new map.
	 */
	private Map<String, String> _attributes = new HashMap<String, String>();
	/**
	 * Both actionData attributes and parameter children write into this map, so a later entry with
	 * the same name overwrites an earlier one.
	 */
	private final Map<String, String> _parameters = new HashMap<String, String>();
	private String _parameterName;
	private String _parameterValue;
	/**
	 * Non-null only between a parameter's start and end tags; characters appends only then, so
	 * text outside parameters never reaches a value.
	 */
	private StringBuilder _text;
	private AveActionDescription _action;
	private boolean _done;

	/**
	 * @param aveDocument resolves relative paths; may be null
	 */
	public AVEActionParser(AVEDocument aveDocument) {
		_aveDocument = aveDocument;
	}

	public void startElement(String uri, String localName, String qName, Attributes a) {
		if (localName.equals("action")) {
			_attributes = toMap(a);
			_parameters.clear();
			_action = null;
			// Reset so that isDone reports false until this action closes.
			_done = false;
		} else if (localName.equals("actionData")) {
			_parameters.putAll(toMap(a));
		} else if (localName.equals("parameter")) {
			_parameterName = a.getValue("name");
			_parameterValue = a.getValue("value");
			_text = new StringBuilder();
		}
	}

	public void endElement(String uri, String localName, String qName) {
		if (localName.equals("parameter") && _text != null) {
			_parameters.put(_parameterName, _parameterValue != null ? _parameterValue : _text.toString().trim());
			_text = null;
		} else if (localName.equals("action")) {
			_action = buildAction();
			_done = true;
		}
	}

	public void characters(char[] ch, int start, int length) {
		if (_text != null) {
			_text.append(ch, start, length);
		}
	}

	/**
	 * True from &lt;/action&gt; until the next &lt;action&gt;.
	 */
	public boolean isDone() {
		return _done;
	}

	/**
	 * @return the last action built, or null when it had no type
	 */
	public AveActionDescription getAction() {
		return _action;
	}

	private static Map<String, String> toMap(Attributes a) {
		Map<String, String> map = new HashMap<String, String>();
		for (int i = 0; i < a.getLength(); i++) {
			// Uses the local name, falling back to the qualified name when the parser reports an
			// empty local name.
			map.put(a.getLocalName(i).isEmpty() ? a.getQName(i) : a.getLocalName(i), a.getValue(i));
		}
		return map;
	}

	private AveActionDescription buildAction() {
		String type = _attributes.get("type");
		// A missing or empty type gives a null action, which getAction returns even though isDone
		// is true.
		if (type == null || type.isEmpty()) {
			return null;
		}
		AveActionDescription action = AveActionDescription.createActionDescription(type);
		action.setContentId(_attributes.get("contentID"));
		action.setGroupID(_attributes.get("groupID"));
		action.setStatTag(_attributes.get("statTag"));
		if (_attributes.get("trigger") != null) {
			// Enum.valueOf needs the exact constant name; any other trigger value throws
			// IllegalArgumentException out of endElement.
			action.setTriggerType(AveActionDescription.TriggerType.valueOf(_attributes.get("trigger")));
		}
		Map<String, String> p = _parameters;
		// The first matching instanceof branch decides which parameters are read; action types
		// with no branch keep only the common attributes.
		if (action instanceof AveActionGoToWeb) {
			AveActionGoToWeb web = (AveActionGoToWeb) action;
			web.setUrl(p.get("url"));
			web.setExternMode(Constants.parseBoolean(p.get("externMode")));
			web.setWarningTitle(p.get("warningTitle"));
			web.setWarningMessage(p.get("warningMessage"));
			web.setValidLabel(p.get("validLabel"));
			web.setCancelLabel(p.get("cancelLabel"));
		} else if (action instanceof AveActionGoToArticle) {
			((AveActionGoToArticle) action).setArticleIndex(Constants.parseInt(p.get("article")));
			((AveActionGoToArticle) action).setPageIndex(Constants.parseInt(p.get("page")));
		} else if (action instanceof AveActionChangeContentIndex) {
			((AveActionChangeContentIndex) action).setIndex(Constants.parseInt(p.get("index")));
		} else if (action instanceof AveActionHideElement) {
			((AveActionHideElement) action).setHidden(Constants.parseInt(p.get("hidden")));
		} else if (action instanceof AveActionShowPopup) {
			((AveActionShowPopup) action).setContentRef(p.get("content"));
			((AveActionShowPopup) action).setPopupType(Constants.parseInt(p.get("popupType")));
		} else if (action instanceof AveActionReadModalAVE) {
			String path = p.get("path");
			// Relative paths are resolved against the document folder, so "modal/doc" under
			// "/data/issue" becomes "/data/issue/modal/doc". Absolute paths, a null path or a null
			// document leave the path unchanged.
			if (path != null && _aveDocument != null && !path.startsWith(File.separator)) {
				path = _aveDocument.getDocumentPath() + File.separator + path;
			}
			((AveActionReadModalAVE) action).setDocumentPath(path);
		} else if (action instanceof AveActionStartGame) {
			((AveActionStartGame) action).setTimeLeft(Constants.parseInt(p.get("timeLeft")));
			((AveActionStartGame) action).setScore(Constants.parseInt(p.get("score")));
		} else if (action instanceof AveActionSendMail) {
			((AveActionSendMail) action).setTo(p.get("to"));
			((AveActionSendMail) action).setSubject(p.get("subject"));
			((AveActionSendMail) action).setBody(p.get("body"));
		} else if (action instanceof AveActionGoToAnchor) {
			((AveActionGoToAnchor) action).setAnchorId(p.get("anchor"));
		} else if (action instanceof AveActionBroadcastNotification) {
			((AveActionBroadcastNotification) action).setNotificationId(p.get("notificationId"));
			((AveActionBroadcastNotification) action).setNotificationParameter(p.get("parameter"));
		}
		return action;
	}
}
