/*
 * Describes one reader action as an integer type code, plus the content and group it targets, an
 * optional stat tag and the event that triggers it. createActionDescription turns a type string,
 * either a number or one of the names known to nameToType, into a code and builds the matching
 * subclass. Codes with no case in that switch still yield a plain AveActionDescription that keeps
 * the code, so callers can branch on getType(). All other fields are filled in later through the
 * setters.
 */
package com.ralvavan.dp.reader.model.actions;

import java.io.Serializable;

public class AveActionDescription implements Serializable {


	// Serial ID
	private static final long serialVersionUID = 1L;


	// generic ActionDescription types
	public static final int ACTION_TYPE_GOTOWEB = 800;
	public static final int ACTION_TYPE_GOTOARTICLE = 801;
	/**
	 * This is a name, not a code: nameToType accepts it and maps it to ACTION_TYPE_GOTOARTICLE,
	 * the same as "goToArticle".
	 */
	public static final String ACTION_TYPE_GOTOARTICLEBIS = "801Bis";
    public static final int ACTION_TYPE_CHANGECONTENTINDEX = 802;
    /**
     * Like 803, several codes here and below (807, 813 to 816, 822 to 824) have no case in
     * createActionDescription and come out as a plain AveActionDescription with that code.
     */
    public static final int ACTION_TYPE_COLLECTIONSHOWFULLSCREEN = 803;
    public static final int ACTION_TYPE_HIDEELEMENT = 804;
    public static final int ACTION_TYPE_SHOWPOPUP = 805;
    public static final int ACTION_TYPE_SHOWOVERLAYFULLSCREEN = 806;
    public static final int ACTION_TYPE_GOTOREFLOW = 807;

	public static final int ACTION_TYPE_READMODALAVE = 810;

	public static final int ACTION_TYPE_START = 812;
	public static final int ACTION_TYPE_RESET = 813;
	public static final int ACTION_TYPE_PAUSE = 814;
	public static final int ACTION_TYPE_TOGGLE = 815;
	public static final int ACTION_TYPE_QUIT = 816;

	public static final int ACTION_TYPE_SENDMAIL = 817;
	public static final int ACTION_TYPE_STARTANIMATION = 818;
	public static final int ACTION_TYPE_STOPANIMATION = 819;
	public static final int ACTION_TYPE_GOTOANCHOR = 820;
    public static final int ACTION_TYPE_BROADCAST_NOTIFICATION = 821;

	public static final int ACTION_TYPE_STARTRECORD = 822;
	public static final int ACTION_TYPE_STOPRECORD = 823;
	public static final int ACTION_TYPE_DELETERECORD = 824;

	/**
     * An enum used to know on which "event" action must be run.
     *
     */
	public static enum TriggerType {
		Default,
		FinishedMedia,
		Click,
		Scroll,
		FinishedGoToArticlePage
	}

    // SpecialAction goTo a specified media marker.
    public static final int SPECIAL_ACTION_TYPE_MEDIA_GOTO = -20;
    /**
     * Special codes are negative, so they stay apart from the 800 range; they also differ from -1,
     * which createActionDescription uses to mean that no type was found.
     */
    public static final int SPECIAL_ACTION_TYPE_GOTO_MARKER = -21;
    public static final int SPECIAL_ACTION_TYPE_MAP_GOTO_LOCATION = -22;

	// The actionDescription TriggerType
	private TriggerType _triggerType;
	private String _contentID;
	private String _groupID;
	private String _statTag;

	// actionDescription type
	private int _type;

	/**
	 * The trigger starts as Default and the content and group ids as null, so an action built only
	 * from its type fires on the default event and targets nothing until the setters run.
	 */
	public AveActionDescription(final int type) {
		_type = type;
		_triggerType = TriggerType.Default;
		_contentID = null;
		_groupID = null;
	}

	public int getType() {
		return _type;
	}

	public void setContentId(final String contentId) {
		_contentID = contentId;
	}

	public String getContentID() {
		return _contentID;
	}

    public void setGroupID(final String groupID) {
        _groupID = groupID;
    }

    public String getGroupID() {
        return _groupID;
    }

    public TriggerType getTriggerType() {
		return _triggerType;
	}

	public void setTriggerType(final TriggerType triggerType) {
		_triggerType = triggerType;
	}
	
	// ===========================================================
	// Static Method
	// ===========================================================
	public static AveActionDescription createActionDescription(final String name) {
		// -1 means no type yet; it stays -1 when the name is not a number, or when the number is
		// -1 itself.
		int neededType = -1;

        // A failed parse is silently ignored on purpose, so a name like "goToWeb" falls through to
        // the name lookup. The name must not be null, since nameToType calls name.equals on it.
        try {
            neededType = Integer.parseInt(name);
        } catch(NumberFormatException nfe) {}

        // For example, "801" parses to 801 and skips this lookup, while "goToArticle" fails to
        // parse and maps to 801 here; both then build an AveActionGoToArticle.
        if (neededType == -1) {
            neededType = AveActionDescription.nameToType(name);
        }

		AveActionDescription result = null;
		
		switch (neededType) {
			case ACTION_TYPE_GOTOWEB:
				result = new AveActionGoToWeb();
				break;
			case ACTION_TYPE_GOTOARTICLE:
				result = new AveActionGoToArticle();
				break;
	
			case ACTION_TYPE_CHANGECONTENTINDEX:
				result = new AveActionChangeContentIndex();
				break;
				
			case ACTION_TYPE_HIDEELEMENT:
				result = new AveActionHideElement();
				break;
			case ACTION_TYPE_SHOWPOPUP:
				result = new AveActionShowPopup();
				break;
			case ACTION_TYPE_SHOWOVERLAYFULLSCREEN:
				result = new AveActionShowOverlayFullScreen();
				break;

			case ACTION_TYPE_READMODALAVE:
				result = new AveActionReadModalAVE();
				break;

			case ACTION_TYPE_START:
				result = new AveActionStartGame();
				break;
				
			case ACTION_TYPE_SENDMAIL:
				result = new AveActionSendMail();
				break;
				
			case ACTION_TYPE_STARTANIMATION:
				result = new AveActionStartAnimation();
				break;
				
			case ACTION_TYPE_STOPANIMATION:
				result = new AveActionStopAnimation();
				break;
				
			case ACTION_TYPE_GOTOANCHOR:
				result = new AveActionGoToAnchor();
				break;
                
            case ACTION_TYPE_BROADCAST_NOTIFICATION:
                result = new AveActionBroadcastNotification();
                break;

			// Unknown names reach here as -1, so the result is an AveActionDescription of type -1
			// rather than null.
			default:
				result = new AveActionDescription(neededType);
				break;
		}
		
		return result;
	}

	/**
	 * Translation function : Action type name => Action type (integer)
	 * Allowing to keep compatibility with the old AVE Files
	 * @param name of the action type
	 * @return int
	 */
	private static int nameToType (final String name) {
		// Matches are exact and case-sensitive; any other name, including valid numbers given as
		// text, returns -1.
		int result = -1;
		if (name.equals("goToArticle")) {
			result = ACTION_TYPE_GOTOARTICLE;
		}
		else if (name.equals(ACTION_TYPE_GOTOARTICLEBIS)) {
			result = ACTION_TYPE_GOTOARTICLE;
		}
		else if (name.equals("goToWeb")) {
			result = ACTION_TYPE_GOTOWEB;
		}
		else if (name.equals("changeContentIndex")) {
			result = ACTION_TYPE_CHANGECONTENTINDEX;
		}
		else if (name.equals("collectionShowFullScreen")) {
			result = ACTION_TYPE_COLLECTIONSHOWFULLSCREEN;
		}
		else if (name.equals("hideElement")) {
			result = ACTION_TYPE_HIDEELEMENT;
		}
		else if (name.equals("showPopup")) {
			result = ACTION_TYPE_SHOWPOPUP;
		}
		else if (name.equals("showOverlayFullScreen")) {
			result = ACTION_TYPE_SHOWOVERLAYFULLSCREEN;
		}
		else if (name.equals("goToReflow")) {
			result = ACTION_TYPE_GOTOREFLOW;
		}
		else if (name.equals("readModalAVE")) {
			result = ACTION_TYPE_READMODALAVE;
		}
		else if (name.equals("start")) {
			result = ACTION_TYPE_START;
		}
		else if (name.equals("reset")) {
			result = ACTION_TYPE_RESET;
		}
		else if (name.equals("pause")) {
			result = ACTION_TYPE_PAUSE;
		}
		else if (name.equals("toggle")) {
			result = ACTION_TYPE_TOGGLE;
		}
		else if (name.equals("quit")) {
			result = ACTION_TYPE_QUIT;
		}
		return result;
	}

	// ===========================================================
	// Implemented Method
	// ===========================================================
	@Override
	public String toString() {
		// Subclasses such as AveActionHideElement override this to show their own fields.
		return "(AveActionDescription contentID:" + getContentID() + " type:" + _type + ")";
	}
    public String getStatTag() {
		return _statTag;
	}

	public void setStatTag(final String statTag) {
		_statTag = statTag;
	}
}
