/*
 * Callback for copy progress. NullProgress stores the length and running total and ignores the
 * other notices.
 */
package com.jalnovel.bcm.io;

public interface IoProgress {

	/**
	 * Interface fields are implicitly static and final, so this is the constant 0, and
	 * NullProgress declares its own field.
	 */
	public long m_length = 0; 
	public void length(long length);
	public void started();
	public void making_progress(long total);
	public void finished();
	public void error();

	public static class NullProgress implements IoProgress {

		protected long m_length = 0;
		protected long m_current = 0;

		protected long percent_complete(){

			// An unknown length reports 50. Otherwise 250 of 1000 gives 25.
			if (m_length == 0) return 50;
			return (long)(((double)m_current/m_length)*100.0);
		}

		@Override
			public void started() {
			}

		@Override
			public void length(long length) {
				m_length = length;
			}

		@Override
			public void making_progress(long total) {
				m_current = total;
			}

		@Override
			public void finished() {
			}

		@Override
			public void error() {
			}
	} 



}
