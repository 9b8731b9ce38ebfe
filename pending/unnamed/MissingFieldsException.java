/*
 * Reports required fields that are absent for a serial name, and keeps their names in
 * missingFields.
 */
package unnamed;

import java.util.ArrayList;
import java.util.List;

public final class MissingFieldsException extends BaseException {
    public final List missingFields;

    public MissingFieldsException(ArrayList arrayList, String str) {
        // One name gives the singular message; any other count, zero included, prints the whole
        // list in the plural form.
        super(arrayList.size() == 1 ? "Field '" + ((String) arrayList.get(0)) + "' is required for type with serial name '" + str + "', but it was missing" : "Fields " + arrayList + " are required for type with serial name '" + str + "', but they were missing", null);
        this.missingFields = arrayList;
    }

    public MissingFieldsException(List list, String str, MissingFieldsException missingFieldsException) {
        super(str, missingFieldsException);
        list.getClass();
        this.missingFields = list;
    }
}
