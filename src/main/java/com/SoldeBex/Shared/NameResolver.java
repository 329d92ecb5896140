package com.SoldeBex.Shared;
import java.io.UnsupportedEncodingException;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Maps type, method and field names to replacement names by hashing a lookup key and finding the
 * digest in a table. Every public method returns its input unchanged when the digest is not set,
 * when no entry matches, or when anything throws.
 */
public class NameResolver {

    private static int generation;
    private static String salt;
    private static String charsetName;

    // Hash computation state
    private static MessageDigest digest;
    /**
     * Keys are BigInteger digests built by parseEntries, and values are masked names. The
     * BigInteger type must match what lookupByDigest builds, or no lookup will ever hit.
     */
    private static ConcurrentHashMap digestIndex;
    private static ConcurrentHashMap classOverrides;

    private static final boolean debugMode = false;

    /**
     * Joins every lookup key. Keys built here must match the keys the table was hashed from, so
     * changing this breaks every match.
     */
    private static String separator;

    // Lookup caches
    private static ConcurrentHashMap resolvedCache;
    /**
     * Maps a class name to its ordered supertype list. The lists are shared, so callers must not
     * modify them.
     */
    private static ConcurrentHashMap hierarchyCache;

    // ---- String table lazy decryption ----
    private static final String[] encodedStrings;

    /**
     * Holds the decoded value for each slot, filled on first use by decodeString.
     */
    private static final String[] decodedStrings;

    static {
        encodedStrings = new String[16];
        decodedStrings = new String[16];
    }

    /**
     * Later calls overwrite earlier ones when two entries share a digest, so the order matters
     * only for duplicates.
     */
    private static void loadEntries(ConcurrentHashMap map) {
        parseEntries(map, decodeString(23861, -10602));
        parseEntries(map, decodeString(23862, -5006));
        parseEntries(map, decodeString(23856, -25233));
        parseEntries(map, decodeString(23863, -26344));
        parseEntries(map, decodeString(23866, 21823));
        parseEntries(map, decodeString(23864, 17646));
        parseEntries(map, decodeString(23865, -25479));
        parseEntries(map, decodeString(23870, -28644));
        parseEntries(map, decodeString(23867, -29578));
        parseEntries(map, decodeString(23857, -23159));
        parseEntries(map, decodeString(23860, -31774));
        parseEntries(map, decodeString(23858, 28190));
        parseEntries(map, decodeString(23859, -32189));
    }

    private static void populateStage1(ConcurrentHashMap map) {
    }

    private static void populateStage2(ConcurrentHashMap map) {
    }

    private static void populateStage3(ConcurrentHashMap map) {
    }

    private static void populateStage4(ConcurrentHashMap map) {
    }

    private static void populateStage5(ConcurrentHashMap map) {
    }

    private static void populateStage6(ConcurrentHashMap map) {
    }

    private static void populateStage7(ConcurrentHashMap map) {
    }

    private static void populateStage8(ConcurrentHashMap map) {
    }

    private static void populateStage9(ConcurrentHashMap map) {
    }

    private static void populateStage10(ConcurrentHashMap map) {
    }

    // Each entry: length char, resolved name, length char, base-36 digest value
    private static void parseEntries(ConcurrentHashMap map, String data) {
        // data must not be empty: the do-while reads charAt(0) before checking the length.
        final int end = data.length();
        int pos = 0;
        do {
            // A length is stored as a single char value, so a name or hash text may be at most
            // 65535 characters.
            final int nameLen = data.charAt(pos++);
            final String resolvedName = data.substring(pos, pos + nameLen);
            pos += resolvedName.length();
            final int hashLen = data.charAt(pos++);
            final String hashValue = data.substring(pos, pos + hashLen);
            pos += hashValue.length();
            // BigInteger(byte[]) in lookupByDigest is signed two's complement, so the base-36 text
            // for a digest whose first byte is 0x80 or more must carry a leading '-'.
            final Object hashKey = new BigInteger(hashValue, Character.MAX_RADIX);
            map.put(hashKey, resolvedName);
        } while(pos < end);
    }

    public static String mapTypeName(String originalType) {
        if (digest == null) {
            return originalType;
        }
        try {
            // Counts the leading '[' characters, assuming they are all leading. For example,
            // "[[Lcom.x.Y;" gives 2.
            final int arrayDepth = originalType.lastIndexOf("[") + 1;
            String baseType = originalType.substring(arrayDepth);
            // Primitive arrays such as "[I" have a one-letter element type and are returned as
            // they are.
            if (arrayDepth > 0 && baseType.length() == 1) {
                return originalType;
            }
            // Strips the descriptor form "Lname;" so the key uses only the name. The wrapper is
            // put back on output.
            boolean isFqn = baseType.charAt(0) == 'L'
                    && baseType.charAt(baseType.length() - 1) == ';';
            if (isFqn) {
                baseType = baseType.substring(1, baseType.length() - 1);
            }
            boolean hasPkg = baseType.indexOf('.') > -1;
            // Keys use '/' form. A dotted input is looked up as "com/x/Y", and the result is
            // turned back into dots, so the caller gets its own notation back.
            if (hasPkg) {
                baseType = baseType.replace('.', '/');
            }
            // Type keys end with the separator, while member keys start with the owner name
            // followed by the separator, so the two kinds of key cannot collide.
            String key = baseType + separator;
            String resolved = lookupByDigest(key);
            if (resolved == null) {
                return originalType;
            }
            if (hasPkg) {
                resolved = resolved.replace('/', '.');
            }
            StringBuilder sb = new StringBuilder();
            for (int i = 0; i < arrayDepth; ++i) {
                sb.append('[');
            }
            if (isFqn) {
                sb.append('L');
            }
            sb.append(resolved);
            if (isFqn) {
                sb.append(';');
            }
            return sb.toString();
        } catch (Throwable e) {
            return originalType;
        }
    }

    public static String mapMethodName(String methodName, Class declaringClass, Class[] paramTypes) {
        if (digest != null && declaringClass != null) {
            try {
                final String owner = declaringClass.getName().replace('.', '/');
                // The key is owner + sep + name + sep + (param + sep) for each parameter. For
                // example, run(String) in a/B gives "a/B" sep "run" sep "java/lang/String" sep.
                // The return type is not part of the key.
                final StringBuilder keyBuilder = new StringBuilder();
                keyBuilder.append(separator);
                keyBuilder.append(methodName);
                keyBuilder.append(separator);
                // A null parameter array gives the same key as an empty one.
                if (paramTypes != null && paramTypes.length > 0) {
                    for (int i = 0; i < paramTypes.length; ++i) {
                        // Parameter names go through classOverrides, so an overridden type changes
                        // the method key.
                        keyBuilder.append(getMappedClassName(paramTypes[i]));
                        keyBuilder.append(separator);
                    }
                }
                final String methodKey = keyBuilder.toString();
                final String fullKey = owner + methodKey;
                String resolved = lookupByDigest(fullKey);
                if (resolved != null) {
                    return resolved;
                } else {
                    // Retries with the same member suffix on each supertype, in the order
                    // getHierarchyNames returns.
                    resolved = findInHierarchy(declaringClass, methodKey);
                    if (resolved == null) {
                        return methodName;
                    } else {
                        return resolved;
                    }
                }
            } catch (Throwable e) {
                return methodName;
            }
        } else {
            return methodName;
        }
    }

    public static String mapFieldName(Class declaringClass, String fieldName) {
        if (digest != null && declaringClass != null) {
            try {
                final String owner = declaringClass.getName().replace('.', '/');
                final StringBuilder keyBuilder = new StringBuilder();
                // Field keys have no trailing separator, so a field "f" and a no-argument method
                // "f" produce different keys.
                keyBuilder.append(separator);
                keyBuilder.append(fieldName);
                final String fieldKey = keyBuilder.toString();
                final String fullKey = owner + fieldKey;
                String resolved = lookupByDigest(fullKey);
                if (resolved != null) {
                    return resolved;
                } else {
                    resolved = findInHierarchy(declaringClass, fieldKey);
                    if (resolved == null) {
                        return fieldName;
                    } else {
                        return resolved;
                    }
                }
            } catch (Throwable e) {
                return fieldName;
            }
        } else {
            return fieldName;
        }
    }

    // ---- Hash computation and resolution ----

    private static String lookupByDigest(String key) {
        // An empty string in the cache means an earlier miss. It is returned as null without
        // hashing again. The == "" test relies on the stored value being the same interned
        // literal.
        String cached = (String) resolvedCache.get(key);
        if (cached == null && cached != "") {
            // Every lookup reuses the single shared digest instance, resetting it first.
            digest.reset();
            try {
                digest.update(key.getBytes(charsetName));
            } catch (UnsupportedEncodingException e) {
            }
            byte[] digestBytes = digest.digest();
            Object hashObj = new BigInteger(digestBytes);
            cached = (String) digestIndex.get(hashObj);
            if (cached != null) {
                // The table holds masked names, so a hit is unmasked before it is cached.
                cached = applyXorMask(key, cached);
                resolvedCache.put(key, cached);
            } else {
                // Empty string marks a known miss
                resolvedCache.put(key, "");
            }
        }
        return cached == "" ? null : cached;
    }

    /**
     * XORs each character with the bytes of digest(key + salt). The mask repeats when the value is
     * longer than the digest. For example, with a 16-byte digest, character 20 uses mask[4].
     */
    private static String applyXorMask(String key, String resolvedValue) {
        digest.reset();
        byte[] maskInput = null;
        try {
            maskInput = (key + salt).getBytes(charsetName);
        } catch (UnsupportedEncodingException ignored) {
        }
        digest.update(maskInput);
        byte[] mask = digest.digest();
        char[] chars = resolvedValue.toCharArray();
        StringBuilder sb = new StringBuilder(chars.length);
        for (int i = 0; i < chars.length; ++i) {
            char ch = chars[i];
            byte maskByte;
            if (i < mask.length - 1) {
                maskByte = mask[i];
            } else {
                maskByte = mask[i % mask.length];
            }
            // Casting a byte to char sign-extends it, so a mask byte of 0x80 or more also flips
            // the upper 8 bits of the character. For example, 0x9C becomes 0xFF9C.
            sb.append((char) (ch ^ (char) maskByte));
        }
        return sb.toString();
    }

    /**
     * Returns the first hit in hierarchy order. The class itself is not tried here because callers
     * have already looked it up.
     */
    private static String findInHierarchy(Class cls, String memberKey) {
        ArrayList hierarchyNames = getHierarchyNames(cls);
        int count = hierarchyNames.size();
        for (int i = 0; i < count; ++i) {
            String ancestorName = (String) hierarchyNames.get(i);
            String lookupKey = ancestorName + memberKey;
            String mapped = lookupByDigest(lookupKey);
            if (mapped != null) {
                return mapped;
            }
        }
        return null;
    }

    private static String getMappedClassName(Class cls) {
        // An override replaces the class's own name in method keys.
        if (classOverrides.containsKey(cls)) {
            return (String) classOverrides.get(cls);
        }
        // For arrays, getName gives "[Ljava.lang.String;", so the key becomes
        // "[Ljava/lang/String;".
        return cls.getName().replace('.', '/');
    }

    private static ArrayList getHierarchyNames(Class cls) {
        final String className = cls.getName();
        // The cache is keyed by class name, so classes with the same name share one entry. Two
        // threads may both build a list, and the last put wins, with the same content.
        final ArrayList cached = (ArrayList) hierarchyCache.get(className);
        if (cached != null) {
            return cached;
        }
        final ArrayList names = new ArrayList();
        final ConcurrentHashMap visited = new ConcurrentHashMap();
        collectSupertypes(cls, names, visited);
        hierarchyCache.put(className, names);
        return names;
    }

    /**
     * Walks depth-first: the whole superclass chain first, then this class's interfaces and their
     * supertypes. visited stops an interface reached by several paths from being listed twice.
     */
    private static void collectSupertypes(Class cls, ArrayList names, ConcurrentHashMap visited) {
        Class superClass = cls.getSuperclass();
        if (superClass != null && !visited.containsKey(superClass)) {
            names.add(toInternalName(superClass));
            visited.put(superClass, superClass);
            collectSupertypes(superClass, names, visited);
        }
        Class[] interfaces = cls.getInterfaces();
        for (int i = 0; i < interfaces.length; ++i) {
            Class iface = interfaces[i];
            if (!visited.containsKey(iface)) {
                names.add(toInternalName(iface));
                visited.put(iface, iface);
                collectSupertypes(iface, names, visited);
            }
        }
    }

    private static String toInternalName(Class cls) {
        return cls.getName().replace('.', '/');
    }


    private static String decodeString(int index, int key) {
        // Maps the index to a table slot. For example, 23861 is 0x5D35, and 0x5D35 ^ 0x5D32 gives
        // slot 7.
        final int slot = (index ^ 0x5d32) & 0xFFFF;
        if (decodedStrings[slot] == null) {
            final char[] data = encodedStrings[slot].toCharArray();
            // The low byte of the first stored char selects the starting keystream value from the
            // table below.
            final int buf = data[0] & 0xFF;
            int keystreamState;
            switch (buf) {
                case 0: keystreamState = 160; break;
                case 1: keystreamState = 242; break;
                case 2: keystreamState = 42; break;
                case 3: keystreamState = 120; break;
                case 4: keystreamState = 150; break;
                case 5: keystreamState = 29; break;
                case 6: keystreamState = 2; break;
                case 7: keystreamState = 52; break;
                case 8: keystreamState = 31; break;
                case 9: keystreamState = 241; break;
                case 10: keystreamState = 63; break;
                case 11: keystreamState = 245; break;
                case 12: keystreamState = 25; break;
                case 13: keystreamState = 7; break;
                case 14: keystreamState = 24; break;
                case 15: keystreamState = 30; break;
                case 16: keystreamState = 115; break;
                case 17: keystreamState = 39; break;
                case 18: keystreamState = 211; break;
                case 19: keystreamState = 54; break;
                case 20: keystreamState = 132; break;
                case 21: keystreamState = 126; break;
                case 22: keystreamState = 171; break;
                case 23: keystreamState = 133; break;
                case 24: keystreamState = 141; break;
                case 25: keystreamState = 207; break;
                case 26: keystreamState = 237; break;
                case 27: keystreamState = 137; break;
                case 28: keystreamState = 177; break;
                case 29: keystreamState = 86; break;
                case 30: keystreamState = 27; break;
                case 31: keystreamState = 162; break;
                case 32: keystreamState = 122; break;
                case 33: keystreamState = 228; break;
                case 34: keystreamState = 41; break;
                case 35: keystreamState = 62; break;
                case 36: keystreamState = 229; break;
                case 37: keystreamState = 51; break;
                case 38: keystreamState = 231; break;
                case 39: keystreamState = 188; break;
                case 40: keystreamState = 58; break;
                case 41: keystreamState = 225; break;
                case 42: keystreamState = 244; break;
                case 43: keystreamState = 203; break;
                case 44: keystreamState = 157; break;
                case 45: keystreamState = 168; break;
                case 46: keystreamState = 73; break;
                case 47: keystreamState = 105; break;
                case 48: keystreamState = 83; break;
                case 49: keystreamState = 178; break;
                case 50: keystreamState = 103; break;
                case 51: keystreamState = 40; break;
                case 52: keystreamState = 249; break;
                case 53: keystreamState = 210; break;
                case 54: keystreamState = 21; break;
                case 55: keystreamState = 213; break;
                case 56: keystreamState = 172; break;
                case 57: keystreamState = 74; break;
                case 58: keystreamState = 43; break;
                case 59: keystreamState = 88; break;
                case 60: keystreamState = 197; break;
                case 61: keystreamState = 236; break;
                case 62: keystreamState = 139; break;
                case 63: keystreamState = 234; break;
                case 64: keystreamState = 144; break;
                case 65: keystreamState = 45; break;
                case 66: keystreamState = 3; break;
                case 67: keystreamState = 119; break;
                case 68: keystreamState = 176; break;
                case 69: keystreamState = 186; break;
                case 70: keystreamState = 238; break;
                case 71: keystreamState = 146; break;
                case 72: keystreamState = 216; break;
                case 73: keystreamState = 243; break;
                case 74: keystreamState = 191; break;
                case 75: keystreamState = 217; break;
                case 76: keystreamState = 184; break;
                case 77: keystreamState = 159; break;
                case 78: keystreamState = 175; break;
                case 79: keystreamState = 79; break;
                case 80: keystreamState = 123; break;
                case 81: keystreamState = 10; break;
                case 82: keystreamState = 9; break;
                case 83: keystreamState = 1; break;
                case 84: keystreamState = 12; break;
                case 85: keystreamState = 247; break;
                case 86: keystreamState = 47; break;
                case 87: keystreamState = 164; break;
                case 88: keystreamState = 68; break;
                case 89: keystreamState = 91; break;
                case 90: keystreamState = 66; break;
                case 91: keystreamState = 118; break;
                case 92: keystreamState = 35; break;
                case 93: keystreamState = 140; break;
                case 94: keystreamState = 155; break;
                case 95: keystreamState = 4; break;
                case 96: keystreamState = 44; break;
                case 97: keystreamState = 111; break;
                case 98: keystreamState = 254; break;
                case 99: keystreamState = 152; break;
                case 100: keystreamState = 135; break;
                case 101: keystreamState = 5; break;
                case 102: keystreamState = 200; break;
                case 103: keystreamState = 235; break;
                case 104: keystreamState = 130; break;
                case 105: keystreamState = 36; break;
                case 106: keystreamState = 196; break;
                case 107: keystreamState = 151; break;
                case 108: keystreamState = 222; break;
                case 109: keystreamState = 70; break;
                case 110: keystreamState = 80; break;
                case 111: keystreamState = 223; break;
                case 112: keystreamState = 227; break;
                case 113: keystreamState = 240; break;
                case 114: keystreamState = 167; break;
                case 115: keystreamState = 107; break;
                case 116: keystreamState = 182; break;
                case 117: keystreamState = 72; break;
                case 118: keystreamState = 212; break;
                case 119: keystreamState = 46; break;
                case 120: keystreamState = 87; break;
                case 121: keystreamState = 121; break;
                case 122: keystreamState = 142; break;
                case 123: keystreamState = 98; break;
                case 124: keystreamState = 116; break;
                case 125: keystreamState = 149; break;
                case 126: keystreamState = 255; break;
                case 127: keystreamState = 0; break;
                case 128: keystreamState = 219; break;
                case 129: keystreamState = 127; break;
                case 130: keystreamState = 233; break;
                case 131: keystreamState = 221; break;
                case 132: keystreamState = 81; break;
                case 133: keystreamState = 156; break;
                case 134: keystreamState = 77; break;
                case 135: keystreamState = 199; break;
                case 136: keystreamState = 190; break;
                case 137: keystreamState = 61; break;
                case 138: keystreamState = 148; break;
                case 139: keystreamState = 94; break;
                case 140: keystreamState = 248; break;
                case 141: keystreamState = 131; break;
                case 142: keystreamState = 170; break;
                case 143: keystreamState = 165; break;
                case 144: keystreamState = 15; break;
                case 145: keystreamState = 102; break;
                case 146: keystreamState = 99; break;
                case 147: keystreamState = 106; break;
                case 148: keystreamState = 158; break;
                case 149: keystreamState = 205; break;
                case 150: keystreamState = 82; break;
                case 151: keystreamState = 215; break;
                case 152: keystreamState = 185; break;
                case 153: keystreamState = 134; break;
                case 154: keystreamState = 218; break;
                case 155: keystreamState = 75; break;
                case 156: keystreamState = 252; break;
                case 157: keystreamState = 194; break;
                case 158: keystreamState = 96; break;
                case 159: keystreamState = 67; break;
                case 160: keystreamState = 85; break;
                case 161: keystreamState = 198; break;
                case 162: keystreamState = 57; break;
                case 163: keystreamState = 50; break;
                case 164: keystreamState = 71; break;
                case 165: keystreamState = 114; break;
                case 166: keystreamState = 11; break;
                case 167: keystreamState = 138; break;
                case 168: keystreamState = 125; break;
                case 169: keystreamState = 117; break;
                case 170: keystreamState = 251; break;
                case 171: keystreamState = 109; break;
                case 172: keystreamState = 195; break;
                case 173: keystreamState = 13; break;
                case 174: keystreamState = 22; break;
                case 175: keystreamState = 89; break;
                case 176: keystreamState = 246; break;
                case 177: keystreamState = 166; break;
                case 178: keystreamState = 173; break;
                case 179: keystreamState = 104; break;
                case 180: keystreamState = 23; break;
                case 181: keystreamState = 250; break;
                case 182: keystreamState = 181; break;
                case 183: keystreamState = 90; break;
                case 184: keystreamState = 192; break;
                case 185: keystreamState = 136; break;
                case 186: keystreamState = 93; break;
                case 187: keystreamState = 204; break;
                case 188: keystreamState = 232; break;
                case 189: keystreamState = 59; break;
                case 190: keystreamState = 209; break;
                case 191: keystreamState = 179; break;
                case 192: keystreamState = 65; break;
                case 193: keystreamState = 239; break;
                case 194: keystreamState = 49; break;
                case 195: keystreamState = 206; break;
                case 196: keystreamState = 20; break;
                case 197: keystreamState = 8; break;
                case 198: keystreamState = 143; break;
                case 199: keystreamState = 34; break;
                case 200: keystreamState = 108; break;
                case 201: keystreamState = 16; break;
                case 202: keystreamState = 100; break;
                case 203: keystreamState = 128; break;
                case 204: keystreamState = 154; break;
                case 205: keystreamState = 55; break;
                case 206: keystreamState = 183; break;
                case 207: keystreamState = 64; break;
                case 208: keystreamState = 226; break;
                case 209: keystreamState = 84; break;
                case 210: keystreamState = 124; break;
                case 211: keystreamState = 14; break;
                case 212: keystreamState = 78; break;
                case 213: keystreamState = 38; break;
                case 214: keystreamState = 189; break;
                case 215: keystreamState = 174; break;
                case 216: keystreamState = 220; break;
                case 217: keystreamState = 214; break;
                case 218: keystreamState = 230; break;
                case 219: keystreamState = 26; break;
                case 220: keystreamState = 202; break;
                case 221: keystreamState = 76; break;
                case 222: keystreamState = 147; break;
                case 223: keystreamState = 253; break;
                case 224: keystreamState = 28; break;
                case 225: keystreamState = 6; break;
                case 226: keystreamState = 169; break;
                case 227: keystreamState = 180; break;
                case 228: keystreamState = 145; break;
                case 229: keystreamState = 113; break;
                case 230: keystreamState = 129; break;
                case 231: keystreamState = 37; break;
                case 232: keystreamState = 201; break;
                case 233: keystreamState = 224; break;
                case 234: keystreamState = 97; break;
                case 235: keystreamState = 163; break;
                case 236: keystreamState = 208; break;
                case 237: keystreamState = 187; break;
                case 238: keystreamState = 110; break;
                case 239: keystreamState = 161; break;
                case 240: keystreamState = 92; break;
                case 241: keystreamState = 95; break;
                case 242: keystreamState = 32; break;
                case 243: keystreamState = 69; break;
                case 244: keystreamState = 33; break;
                case 245: keystreamState = 53; break;
                case 246: keystreamState = 17; break;
                case 247: keystreamState = 112; break;
                case 248: keystreamState = 19; break;
                case 249: keystreamState = 193; break;
                case 250: keystreamState = 101; break;
                case 251: keystreamState = 56; break;
                case 252: keystreamState = 48; break;
                case 253: keystreamState = 60; break;
                case 254: keystreamState = 18; break;
                default: keystreamState = 153; break;
            }
            // XOR keystream
            int k1 = (key & 0xFF) - keystreamState;
            if (k1 < 0) {
                k1 += 256;
            }
            int k2 = ((key & 0xFFFF) >>> 8) - keystreamState;
            if (k2 < 0) {
                k2 += 256;
            }
            // Even positions use k1 and odd positions use k2. After each character, its key is
            // rotated right by 3 within 8 bits and XORed with the decoded character, so every
            // character depends on all earlier ones of the same parity and must be processed in
            // order.
            for (int di = 0; di < data.length; ++di) {
                if (di % 2 == 0) {
                    data[di] = (char) (data[di] ^ k1);
                    k1 = (k1 >>> 3 | k1 << 5) ^ data[di];
                    k1 &= 0xFF;
                } else {
                    data[di] = (char) (data[di] ^ k2);
                    k2 = (k2 >>> 3 | k2 << 5) ^ data[di];
                    k2 &= 0xFF;
                }
            }
            // Interned so that repeated decodes and equal strings elsewhere share one instance.
            decodedStrings[slot] = new String(data).intern();
        }
        return decodedStrings[slot];
    }
}
