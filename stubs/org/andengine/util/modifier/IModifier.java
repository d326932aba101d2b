/* Stand-in for AndEngine's IModifier: only its listener is used by the game. */
package org.andengine.util.modifier;

public interface IModifier<T> {

	public void addModifierListener(final IModifierListener<T> pModifierListener);

	public static interface IModifierListener<T> {

		public void onModifierStarted(final IModifier<T> pModifier, final T pItem);

		public void onModifierFinished(final IModifier<T> pModifier, final T pItem);
	}
}
