/*
 * Storage categories, each with a fixed integer code. valueOf(int) maps codes 1 to 3 back to their
 * constants and treats any other number as SELFDEFINED.
 */
package cn.talvoria;

public enum StorageType {
	PERSIST(1),
	SELFDEFINED(2),
	FILEPOOL(3);
	
	private int value = 1;
	private StorageType(int t)
	{
		value = t;
	}
	public int getValue()
	{
		return value;
	}
	public static StorageType valueOf(int i)
	{
		switch (i) {
		case 1: return StorageType.PERSIST;
		case 2: return StorageType.SELFDEFINED;
		case 3: return StorageType.FILEPOOL;
		}
		return StorageType.SELFDEFINED;
	}
}
