/*
 * Visitor callback for sound layout elements, extending the marker visitor interface.
 */
package com.ralvavan.dp.reader.layoutelements.visitor;

import com.ralvavan.dp.reader.layoutelements.sound.LESound;

public interface LESoundVisitor extends LayoutElementVisitor {
	void visit(LESound le);
}
