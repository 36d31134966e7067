// Stand-in for the Millennial Media SDK (ad network service; not rebuilt).
package com.millennialmedia.android;

public interface MMAd {
}
