// Stand-in for androidx.work's Data (an AAR served only by Google's repository): the key-value
// input and output of a piece of work.
package androidx.work;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public final class Data {
    public static final Data EMPTY = new Data.Builder().build();

    private final Map<String, Object> mValues;

    Data(Map<String, ?> values) {
        mValues = Collections.unmodifiableMap(new HashMap<>(values));
    }

    public String getString(String key) {
        Object value = mValues.get(key);
        return value instanceof String ? (String) value : null;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof Data && mValues.equals(((Data) o).mValues);
    }

    @Override
    public int hashCode() {
        return mValues.hashCode();
    }

    @Override
    public String toString() {
        return "Data {" + mValues + '}';
    }

    public static final class Builder {
        private final Map<String, Object> mValues = new HashMap<>();

        public Builder putString(String key, String value) {
            mValues.put(key, value);
            return this;
        }

        /**
         * Builds without the library's check that throws IllegalStateException when the serialized
         * data exceeds its size limit.
         */
        public Data build() {
            return new Data(mValues);
        }
    }
}
