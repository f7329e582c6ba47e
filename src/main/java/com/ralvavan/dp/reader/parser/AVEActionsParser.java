/*
 * SAX handler that collects action descriptions from one XML subtree. It records the first start
 * tag as the root and counts nesting of that tag name. Action, actionData and parameter start
 * tags, most later end tags and character data all go to a single AVEActionParser, created at the
 * first such tag. Each time that parser reports done at an action end tag, its non-null action is
 * appended to the list that getAveActions returns.
 */
package com.ralvavan.dp.reader.parser;

import com.ralvavan.dp.reader.model.AVEDocument;
import com.ralvavan.dp.reader.model.LayoutElementDescription;
import com.ralvavan.dp.reader.model.actions.AveActionDescription;

import java.util.ArrayList;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class AVEActionsParser<T extends LayoutElementDescription> extends DefaultHandler
{
	/**
	 * Set through setLayoutElementDescription; addActionToLayoutElement throws
	 * NullPointerException if it was never set.
	 */
	protected T _layoutElementDescription;
	private AVEDocument _aveDocument = null;
	private int _rootElementDepth = 0;
	private String _rootElement = null;

	
	private AveActionDescription.TriggerType _actionTriggerType;
	
	private AVEActionParser _actionParser = null;

	private ArrayList<AveActionDescription> _aveActions;

	public AVEActionsParser(AVEDocument aveDocument)
	{
		_aveDocument = aveDocument;

		_aveActions = new ArrayList<>();
	}

	public void setLayoutElementDescription(T layoutElementDescription)
	{
		this._layoutElementDescription = layoutElementDescription;
	}

	@Override
	public void startElement(String uri, String localName, String qName, Attributes attributes)
			throws SAXException
	{
		super.startElement(uri, localName, qName, attributes);
		// The first start tag is the root; its depth counts down again at its end tags.
		if (_rootElement == null)
		{
			_rootElement = localName;
		}
		if (localName.contentEquals(_rootElement))
		{
			_rootElementDepth++;
		}
		if (localName.contentEquals("action") || localName.contentEquals("actionData") || localName.contentEquals("parameter"))
		{
			// One sub-parser is created on first use and reused for every later action, so its own
			// isDone marks when each action is complete.
			if (_actionParser == null)
			{
				_actionParser = new AVEActionParser(_aveDocument);
			}
			_actionParser.startElement(uri, localName, qName, attributes);
		}
	}
	
	protected void addActionToLayoutElement(AveActionDescription action)
	{
		_layoutElementDescription.addAveAction(action);
	}

	@Override
	public void endElement(String uri, String localName, String qName) throws SAXException
	{
		if (localName.equals(_rootElement))
		{
			_rootElementDepth--;
		}
		if (localName.contentEquals("action") && _actionParser != null)
		{
			_actionParser.endElement(uri, localName, qName);
			if (_actionParser.isDone())
			{
				AveActionDescription action = _actionParser.getAction();
				// Actions the sub-parser has not finished, or that come back null, are not added.
				if (action != null)
				{
					_aveActions.add(action);
				}
			}
      
		}
		else if (localName.contentEquals("actions"))
		{
			_actionTriggerType = AveActionDescription.TriggerType.Click;
		}
		else if (_actionParser != null)
		{
			_actionParser.endElement(uri, localName, qName);

		}

		else if (localName.contentEquals("scrollActions"))
		{
			_actionTriggerType = AveActionDescription.TriggerType.Click;
		}

	}
	
	@Override
	public void characters(char[] ch, int start, int length) throws SAXException 
	{
		super.characters(ch, start, length);
		if(_actionParser != null)
		{
			_actionParser.characters(ch, start, length);
		}
	}

	/**
	 * True only after the root tag has been seen and every opening of that name has closed; for a
	 * root nested inside itself the depth goes 1, 2, 1, 0.
	 */
	public boolean isDone()
	{
		return _rootElementDepth == 0 && _rootElement != null;
	}


	public ArrayList<AveActionDescription> getAveActions()
	{
		return _aveActions;
	}

}
