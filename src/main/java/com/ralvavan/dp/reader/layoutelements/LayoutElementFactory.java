/*
 * Turns a layout element description into a new element view of the matching class by testing the
 * description's concrete type in a fixed order. The element is built with the context alone. The
 * description is attached afterwards, together with a freshly generated view id. Only the image
 * branch reads a setting from the description at construction time: its pan-zoom flag chooses the
 * image type.
 */
package com.ralvavan.dp.reader.layoutelements;

import android.content.Context;
import android.view.View;

import com.ralvavan.dp.reader.layoutelements.image.LEImage;
import com.ralvavan.dp.reader.layoutelements.imagescollection.LEImagesCollection;
import com.ralvavan.dp.reader.layoutelements.map.LEMap;
import com.ralvavan.dp.reader.layoutelements.marker.LEMarker;
import com.ralvavan.dp.reader.layoutelements.pdf.LEPDF;
import com.ralvavan.dp.reader.layoutelements.sound.LESound;
import com.ralvavan.dp.reader.layoutelements.sublayout.LESubLayout;
import com.ralvavan.dp.reader.layoutelements.text.LEText;
import com.ralvavan.dp.reader.layoutelements.togglebutton.LEToggleButton;
import com.ralvavan.dp.reader.layoutelements.video.LEVideo;
import com.ralvavan.dp.reader.layoutelements.webview.LEWebView;
import com.ralvavan.dp.reader.model.LayoutElementDescription;
import com.ralvavan.dp.reader.model.layoutelements.LEImageCollectionDescription;
import com.ralvavan.dp.reader.model.layoutelements.LEImageDescription;
import com.ralvavan.dp.reader.model.layoutelements.LEMarkerDescription;
import com.ralvavan.dp.reader.model.layoutelements.LEPDFDescription;
import com.ralvavan.dp.reader.model.layoutelements.LESoundDescription;
import com.ralvavan.dp.reader.model.layoutelements.LESubLayoutDescription;
import com.ralvavan.dp.reader.model.layoutelements.LETextDescription;
import com.ralvavan.dp.reader.model.layoutelements.LEToggleButtonDescription;
import com.ralvavan.dp.reader.model.layoutelements.LEVideoDescription;
import com.ralvavan.dp.reader.model.layoutelements.LEWebViewDescription;
import com.ralvavan.dp.reader.model.layoutelements.map.LEMapDescription;

/**
 * Builds the element of a description, or null for an unknown kind. Each element gets its own
 * view id, which the statistics use as the element's key.
 */
public class LayoutElementFactory {

	/**
	 * The instanceof tests run top to bottom, so the first matching branch wins. A description
	 * class that extends another listed class must be tested before its superclass, or it would
	 * get the superclass's element.
	 */
	public static LayoutElement<?> getLayoutElement(LayoutElementDescription description, Context context) {
		LayoutElement<?> element;
		// For image descriptions, isPanZoom true gives a PanZoom image and false gives a KenBurns
		// one. No other description setting is read here.
		if (description instanceof LEToggleButtonDescription)
			element = new LEToggleButton(context);
		else if (description instanceof LEImageDescription)
			element = new LEImage(context, ((LEImageDescription) description).isPanZoom() ? LEImage.LEImageType.PanZoom : LEImage.LEImageType.KenBurns);
		else if (description instanceof LEImageCollectionDescription)
			element = new LEImagesCollection(context);
		else if (description instanceof LEPDFDescription)
			element = new LEPDF(context);
		else if (description instanceof LETextDescription)
			element = new LEText(context);
		else if (description instanceof LEWebViewDescription)
			element = new LEWebView(context);
		else if (description instanceof LEMapDescription)
			element = new LEMap(context);
		else if (description instanceof LEMarkerDescription)
			element = new LEMarker(context);
		else if (description instanceof LEVideoDescription)
			element = new LEVideo(context);
		else if (description instanceof LESoundDescription)
			element = new LESound(context);
		else if (description instanceof LESubLayoutDescription)
			element = new LESubLayout(context);
		else
			return null;
		// The description is attached before the id and before returning, so callers never receive
		// an element without its description. An unknown kind returns null before this point, and
		// no id is consumed.
		element.setLayoutElementDescription(description);
		// generateViewId hands out a new value on each call, so two elements built here never
		// share an id, even when they come from the same description.
		element.setId(View.generateViewId());
		return element;
	}
}
