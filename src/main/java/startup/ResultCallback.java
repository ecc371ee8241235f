/*
 * Receives a loader's outcome, either a coded result with a value or a failure.
 */
package startup;

import java.io.Serializable;

public interface ResultCallback
{
	void onResult(int resultCode, Serializable value);

	void onFailure();
}
