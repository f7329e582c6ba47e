package com.ralvavan.utils.adapter;

/**
 * Item view of a generic adapter, bound to a model object.
 */
public interface AFIGenItem<T> {

	void updateModel(T model);
}
