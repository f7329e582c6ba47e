/*
 * Visitor callback taking any media layout element, whatever its description type.
 */
package com.ralvavan.dp.reader.layoutelements.visitor;

import com.ralvavan.dp.reader.layoutelements.LayoutElementMedia;

public interface LayoutElementMediaVisitor extends LayoutElementVisitor {
	void visit(LayoutElementMedia<?> le);
}
