package com.belnorex.yyad.utils;

/**
 * The same as TypeToken under the name ArticleModuleActivity uses.
 */
public abstract class TypeHolder<T> extends TypeToken<T> {
}
