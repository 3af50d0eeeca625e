package com.dalranix.core.utils;

/**
 * Marks a class whose public view fields ViewHolderUtils binds by id name.
 */
public interface ViewHolder {
}
