/*
 * Gives Gson the full List of TContent type for parsing JSON.
 */
package com.zalnevia.parents.db.type;

import com.google.gson.reflect.TypeToken;
import com.zalnevia.parents.model.TContent;

import java.util.List;

public class TContentType extends TypeToken<List<TContent>> {

}
