package com.android.carl.carllib.util;

import com.android.carl.carllib.offerbar.CLCenterClient;

/*
 * some utility methods for string processing
 * 
 */
public class StringHandle {

	/* get index of String element (can be used for an arrayList) */
	public static int indexOfString(String[] a, String s) {
		if (a == null || a.length == 0 || s == null)
			return -1;
		int i = 0;
		for (String test : a) {
			// Null elements never match, and the first match wins.
			if (s.equals(test))
				return i;
			i++;
		}
		return -1;
	}

	/* prepending a scheme (1=cl, 2=url, 3=local, 4=def) */
	public static String withScheme(String input, int kind) {
		// Kind 1 gets no port here, since port 0 means none.
		return withSchemeAndPort(input, kind, 0);
	}

	/* prepending a scheme, with a port for the cl scheme */
	public static String withSchemeAndPort(String input, int kind, int port) {
		String s = null;
		if (input == null) {
			s = null;
		} else {
			switch (kind) {
			case 2:
				s = "url://" + input;
				break;
			case 1:
				// port 0 means no port, else it is appended to the address
				s = (port == 0) ? "cl://" + input : "cl://" + input + ":"
						+ port;
				break;
			case 3:
				s = "local://" + input;
				break;

			case 4:
				s = "def://" + input;
				break;

			// Any kind outside 1 to 4 returns the input unchanged, with no scheme.
			default:
				s = input;
				break;
			}
		}
		return s;
	}

	/* split the url to @scheme id (1-4) and port.
	 * returnes @inputAdr with remove scheme and after port removal.*/
	public static String parseUri(String inputAdr, int[] idAndPort) {
		String s = inputAdr;
		if (s == null) {
			return null;
		} else if (s.startsWith("url://")) {
			idAndPort[0] = 2;

			s = s.substring("url://".length());
			// The last ':' is taken as the port separator.
			int portSep = s.lastIndexOf(":");
			if (portSep != -1) {
				String p = s.substring(portSep + 1);
				s = s.substring(0, portSep);
				try {
					idAndPort[1] = Integer.parseInt(p);
				} catch (Exception x) {
					idAndPort[1] = -1;// illegal value for port
					// A url with a non-numeric port keeps its full text after the scheme.
					s = inputAdr.substring("url://".length());
				}
			}

		} else if (s.startsWith("cl://")) {
			idAndPort[0] = 1;

			s = s.substring("cl://".length());
			int portSep = s.lastIndexOf(":");
			if (portSep != -1) {
				String p = s.substring(portSep + 1);
				s = s.substring(0, portSep);
				try {
					idAndPort[1] = Integer.parseInt(p);
				} catch (Exception x) {
					idAndPort[1] = -1;
				}
			}

		} else if (s.startsWith("local://")) {
			idAndPort[0] = 3;
			idAndPort[1] = -1;
			s = s.substring("local://".length()); // dont need to remove port

		} else if (s.startsWith("def://")) {
			idAndPort[0] = 4;
			idAndPort[1] = -1;
			s = s.substring("def://".length());

		} else {
			// Text with no known scheme counts as local and is returned as it is.
			idAndPort[0] = 3;
			idAndPort[1] = -1;
		}

		return s;
	}

	/* build joined string */
	public static String joinCommas(String[] inputs) {
		if (inputs == null) {
			return null;
		} else if (inputs.length == 0) {
			return "";
		}
		int l = inputs.length;
		StringBuilder b = new StringBuilder();
		for (int i = 0; i < l; i++) {
			b.append(inputs[i]);
			if (i + 1 < l) {
				b.append(',');
			}
		}
		return b.toString();
	}

	/*
	 * special way of comparing strings - in case both of them are null- return
	 * true. in case one is null and the other not - return false. else-
	 * compare.
	 * 
	 * @reverse - flag: compare the characters from the end instead of using
	 * equals
	 */
	public static boolean equalsReversed(String s1, String s2, boolean reverse) {
		if (s1 == null && s2 == null) {
			return true;
		} else if (s1 == null || s2 == null) {
			return false;
		}
		if (reverse) {
			int l;
			// Unequal lengths fail before any character is read.
			if ((l = s1.length()) == s2.length()) {
				for (; l > 0;) {
					l--;
					if (s1.charAt(l) != s2.charAt(l)) {
						return false;
					}
				}
				return true;
			} else {
				return false;
			}
		} else {
			return s1.equals(s2);
		}
	}

	/*
	 * encoding string to byte array
	 */
	public static byte[] encode(String s) {
		return CLCenterClient.encodeString(s);
	}

	/*
	 * a method for splitting strings.
	 * 
	 * @toSplit - the string we want to split
	 * 
	 * @d - the separator (example, '/' - will you separate the string by , or
	 * by /)
	 * 
	 * -Any empty parts will be considered as part (wont be ommitted!!!!) for
	 * example: split("/a/b","/") will return --> ["", "a", "b"]
	 * 
	 * @return string array with the parts separated
	 */
	public static String[] split(String toSplit, String d) {
		// Null or "" gives null, not an empty array.
		if (toSplit == null || toSplit.equals(""))
			return null;
		// The first pass sizes the array: one part per separator, plus the tail when the text does
		// not end with the separator. Example: "a/b/" on "/" gives ["a","b"], with no trailing
		// empty part.
		int count = 0;
		for (int searchFrom = 0; searchFrom < toSplit.length();) {
			int i = toSplit.indexOf(d, searchFrom);
			if (i == -1)
				break;
			else
				count++;
			searchFrom = i + d.length();
		}
		if (!toSplit.endsWith(d))
			count++;
		String[] split = new String[count];
		int c = 0;
		int oldFrom = 0, nextFrom = 0;
		int i = 0;
		for (int searchFrom = 0; searchFrom < toSplit.length();) {
			i = toSplit.indexOf(d, searchFrom);
			if (i == -1) {
				break;
			}
			split[c++] = toSplit.substring(nextFrom, i);
			oldFrom = nextFrom;
			nextFrom = i + d.length();
			searchFrom = nextFrom;
		}
		// i is -1 only when the last search found no separator, so the tail is a real part.
		if (i == -1) {
			split[c] = toSplit.substring(nextFrom);
		}
		return split;
	}

	/* compare strings. with toLength the characters are compared from the end
	 * and the first difference is returned; without one, the shorter string is smaller.
	 * without toLength, String.compareTo is used.
	 * */
	public static int compareStrings(String s1, String s2, boolean toLength) {
		int c = 0;
		// Null sorts before any string, and two nulls compare as 0.
		if (s1 == null) {
			if (s2 != null) {
				c = -1;
			}
		} else if (toLength) {
			if (s2 != null) {
				int l1 = s1.length();
				int l2 = s2.length();
				if (l1 < l2) {
					c = -1;
				} else if (l1 != l2) {
					c = 1;
				}

				// A character difference found from the end wins over length. Example: "ab" vs
				// "xb" gives 'a'-'x' = -23. "b" vs "ab" matches on the suffix, so length decides
				// with -1.
				for (--l1, --l2; l1 > -1 && l2 > -1;) {
					int n = s1.charAt(l1) - s2.charAt(l2);
					if (n != 0) {
						return n;
					}
					l1--;
					l2--;
				}
			} else {
				c = 1;
			}
		} else {
			c = s1.compareTo(s2);
		}
		return c;
	}

	/*
	 *values: real host name (or ip). and port
	 * 
	 * if no port defined- url scheme used.
	 */
	public static String toClOrUrl(String realHostName, int port) {
		String urlStr = null;
		// A port of 0 or below falls back to the url scheme with no port.
		if (port > 0) {
			urlStr = StringHandle.withSchemeAndPort(realHostName, 1, port);
		} else {
			urlStr = StringHandle.withSchemeAndPort(realHostName, 2, 0);
		}

		return urlStr;
	}

	public static boolean isEmpty(String s) {
		return s == null || "".equals(s);
	}

	public static boolean nullSafeEquals(String s1, String s2) {
		if (s1 == null) {
			return s2 == null;
		}
		return s1.equals(s2);
	}

}
