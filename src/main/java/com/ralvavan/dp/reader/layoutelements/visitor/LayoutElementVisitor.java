package com.ralvavan.dp.reader.layoutelements.visitor;

/**
 * Marker of the visitors accepted by LayoutElement.accept.
 */
public interface LayoutElementVisitor {
}
