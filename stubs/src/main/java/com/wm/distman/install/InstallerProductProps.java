// Stand-in for the installer host: the product list, read from a properties file of
// "productId = word,word,..." lines; a product has every word listed for it.
package com.wm.distman.install;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

public class InstallerProductProps {
	private final Map<String, List<String>> products = new LinkedHashMap<String, List<String>>();

	/** Keeps the products in the order of the file. */
	@SuppressWarnings("serial")
	public InstallerProductProps(File file) throws IOException {
		try (InputStream in = new FileInputStream(file)) {
			new Properties() {
				@Override
				public synchronized Object put(Object key, Object value) {
					return products.put((String) key, Arrays.asList(((String) value).trim().split("\\s*,\\s*")));
				}
			}.load(in);
		}
	}

	/** The ids of the products that have every word, in file order. */
	public List<String> findProducts(String... words) {
		List<String> found = new ArrayList<String>();
		for (Map.Entry<String, List<String>> product : products.entrySet()) {
			if (product.getValue().containsAll(Arrays.asList(words))) {
				found.add(product.getKey());
			}
		}
		return found;
	}

	/** Terms joined by &&: remoteProducts is the word remote, flag==X the word X, any other term itself. */
	public List<String> filterProducts(String filter) {
		String[] words = filter.split("&&");
		for (int i = 0; i < words.length; i++) {
			words[i] = words[i].equals("remoteProducts") ? "remote" : words[i].replaceFirst("^flag==", "");
		}
		return findProducts(words);
	}

	public String[] getRemoteProducts() {
		return findProducts("remote").toArray(new String[0]);
	}

	public boolean productIsOfType(String product, String type) {
		return products.containsKey(product) && products.get(product).contains(type);
	}

	public boolean productIsEnabled(String product) {
		return productIsOfType(product, "enabled");
	}

	public String getNodeName(String product) {
		return product.substring(product.lastIndexOf('/') + 1);
	}

	/** Segments [from, to) of the id joined by /; a negative to counts from the end. */
	public String subPath(String product, int from, int to) {
		String[] segments = product.split("/");
		int end = to < 0 ? segments.length + to : Math.min(to, segments.length);
		return from >= end ? "" : String.join("/", Arrays.copyOfRange(segments, from, end));
	}

	public String productVersionString(String product, int encryptionLevel) {
		String versioned = subPath(product, 2, -2);
		return versioned.substring(versioned.lastIndexOf('_') + 1);
	}
}
