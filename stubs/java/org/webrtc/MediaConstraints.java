// Stand-in for the old libjingle WebRTC API (not served; later builds changed the API and ship native code only):
// key-value constraints, kept as given.
package org.webrtc;

import java.util.LinkedList;
import java.util.List;

public class MediaConstraints {

    public static class KeyValuePair {

        final String key;
        final String value;

        public KeyValuePair(String key, String value) {
            this.key = key;
            this.value = value;
        }
    }

    public final List<KeyValuePair> mandatory = new LinkedList<KeyValuePair>();
    public final List<KeyValuePair> optional = new LinkedList<KeyValuePair>();
}
