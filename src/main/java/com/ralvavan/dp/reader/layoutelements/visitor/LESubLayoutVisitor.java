/*
 * Visitor callback for sub-layout elements, extending the marker visitor interface.
 */
package com.ralvavan.dp.reader.layoutelements.visitor;

import com.ralvavan.dp.reader.layoutelements.sublayout.LESubLayout;

public interface LESubLayoutVisitor extends LayoutElementVisitor {
	void visit(LESubLayout le);
}
