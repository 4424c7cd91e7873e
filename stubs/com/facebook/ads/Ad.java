// Stand-in for the Audience Network ad SDK, which is not rebuilt here: it loads no ads and reaches no server.
package com.facebook.ads;

public interface Ad {
}
