package com.fenretro.util;

import java.util.ArrayList;
import java.util.Collection;

/**
 * Filters and maps collections with small callbacks.
 */
public class CollectionUtils {

	public interface IPredicate<T> {
		boolean apply(T type);
	}

	public interface ITransformer<T, R> {
		R transform(T type);
	}

	/** The elements that the predicate accepts, in their order. */
	public static <T> Collection<T> filter(Collection<T> target, IPredicate<T> predicate) {
		Collection<T> result = new ArrayList<T>();
		for (T element : target) {
			if (predicate.apply(element)) {
				result.add(element);
			}
		}
		return result;
	}

	/** Each element transformed, in their order. */
	public static <T, R> Collection<R> transform(Collection<T> target, ITransformer<T, R> transformer) {
		Collection<R> result = new ArrayList<R>();
		for (T element : target) {
			result.add(transformer.transform(element));
		}
		return result;
	}
}
