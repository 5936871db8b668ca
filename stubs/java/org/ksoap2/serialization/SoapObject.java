/*
 * Stand-in for ksoap2's SoapObject (ksoap2 is not served by the package registries): a named list
 * of properties. A result prints as "anyType{name=value; name=value; }", an empty one as
 * "anyType{}".
 */
package org.ksoap2.serialization;

import java.util.ArrayList;
import java.util.List;

public class SoapObject {
	final String namespace;
	final String name;
	final List<String> names = new ArrayList<String>();
	final List<Object> values = new ArrayList<Object>();

	public SoapObject(String namespace, String name) {
		this.namespace = namespace;
		this.name = name;
	}

	public SoapObject addProperty(String name, Object value) {
		names.add(name);
		values.add(value);
		return this;
	}

	public int getPropertyCount() {
		return values.size();
	}

	public Object getProperty(int index) {
		return values.get(index);
	}

	@Override
	public String toString() {
		StringBuilder text = new StringBuilder(name).append('{');
		for (int i = 0; i < values.size(); i++)
			text.append(names.get(i)).append('=').append(values.get(i)).append("; ");
		return text.append('}').toString();
	}
}
