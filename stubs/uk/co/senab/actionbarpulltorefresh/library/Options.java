/* Replacement for ActionBar-PullToRefresh's options (not served): how far a pull must go. */
package uk.co.senab.actionbarpulltorefresh.library;

public class Options {

	/** The share of the view's height a pull must cover to start a refresh. */
	final float scrollDistance;

	private Options(float scrollDistance) {
		this.scrollDistance = scrollDistance;
	}

	public static Builder create() {
		return new Builder();
	}

	public static class Builder {
		private float scrollDistance = 0.5f;

		public Builder scrollDistance(float distance) {
			scrollDistance = distance;
			return this;
		}

		public Options build() {
			return new Options(scrollDistance);
		}
	}
}
