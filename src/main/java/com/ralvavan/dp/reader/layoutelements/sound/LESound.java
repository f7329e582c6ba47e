/*
 * Sound element that leaves playback and controls to LayoutElementMedia and only adds visitor
 * dispatch. accept lets the parent visit first, then calls visit(this) when the visitor is an
 * LESoundVisitor.
 */
package com.ralvavan.dp.reader.layoutelements.sound;

import android.content.Context;

import com.ralvavan.dp.reader.layoutelements.LayoutElementMedia;
import com.ralvavan.dp.reader.layoutelements.visitor.LESoundVisitor;
import com.ralvavan.dp.reader.layoutelements.visitor.LayoutElementVisitor;
import com.ralvavan.dp.reader.model.layoutelements.LESoundDescription;
import com.ralvavan.utils.media.MediaControllerView;

/**
 * Sound element: the media element with only its play icon.
 */
public class LESound extends LayoutElementMedia<LESoundDescription> implements MediaControllerView.MediaPlayerViewListener {

	public LESound(Context context) {
		super(context);
	}

	@Override
	public void accept(LayoutElementVisitor visitor) {
		// Generic visitors still reach this element through the parent's dispatch.
		super.accept(visitor);
		if (visitor instanceof LESoundVisitor)
			((LESoundVisitor) visitor).visit(this);
	}
}
