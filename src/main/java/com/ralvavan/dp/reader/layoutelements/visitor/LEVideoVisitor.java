/*
 * Callback that LEVideo.accept invokes after the generic visit when the visitor implements it.
 */
package com.ralvavan.dp.reader.layoutelements.visitor;

import com.ralvavan.dp.reader.layoutelements.video.LEVideo;

public interface LEVideoVisitor extends LayoutElementVisitor {
	void visit(LEVideo le);
}
