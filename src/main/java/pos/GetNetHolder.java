/*
 * Static holder for one shared GetNetAdapter. The field is mutable and null until some code
 * assigns it.
 */
package pos;

import br.com.mivivex.sdk.getnet.GetNetAdapter;

public abstract class GetNetHolder {
    public static GetNetAdapter adapter;
}
