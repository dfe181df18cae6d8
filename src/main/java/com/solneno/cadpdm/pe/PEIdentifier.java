package com.solneno.cadpdm.pe;

import com.solneno.cadpdm.CADIdentifier;
import com.solneno.cadpdm.CADType;
import com.solneno.cadpdm.ServiceManagerHolder;
import com.solneno.cadpdm.TypeFactory;
import com.solneno.util.FileUtil;
import com.solneno.util.ObjectUtil;
import com.solneno.util.StringUtil;

import java.io.File;
import java.io.IOException;
import java.io.ObjectInputStream;

/**
 * CADIdentifier implementation for PE parts and assemblies.
 * <p>
 * It is constructed with a file name and type. It can also be constructed
 * with a full path name in which case the type is extracted from the '.'
 * delimited expression at the end of the name.
 * <p>
 * The CAD Identifier consists of a String of characters and a CADType. There are properties stored on the object values for accelerated retrieval.
 * 
 */
public class PEIdentifier implements CADIdentifier
{
	/**
	 * Keep fixed so previously serialized identifiers still deserialize.
	 */
	static final long serialVersionUID = -8018157550322620667L;

	public static final String LBL_ID_FORMAT = "com.solneno.cadpdm.pe.PEIdentifier.lblIDFormat";
	public static final String LBL_NON_NATIVE_ID_FORMAT = "com.solneno.cadpdm.pe.PEIdentifier.lblNonNativeIDFormat";

	/**
	 * Loaded once at class load; a missing resource key fails class initialization.
	 */
	private static String _idFormat = ServiceManagerHolder.get().getResourceBundle().getString(LBL_ID_FORMAT);
	private static String _nonNativeIdFormat = ServiceManagerHolder.get().getResourceBundle().getString(LBL_NON_NATIVE_ID_FORMAT);

	// Transient to avoid having it serialized.
	// The value is the concatenation of _name and _type
	private transient String _identifier;

	// These are the requried properties for the CAD Identifier.
	// When these are defined all the properties are instantiated for faster access.
	private String _name;
	private String _type;
	private String _fileType;

	// Derived properties for the CADIdentifer.
	private transient CADType _typeObject;

	// The container name is stored as a property.
	private String _container;

	public PEIdentifier(String name, String type)
	{
		initialize(name, type);
	}

	public PEIdentifier(String name, String type, String container)
	{
		// providing a container override
		initialize(name, type);
		_container = container;
	}

	// Pass in the fileType also if it is different from the name's extension
	public PEIdentifier(String name, String type, String container, String fileType)
	{
		// providing a container override
		initialize(name, type);
		_container = container;
		_fileType = fileType;
	}

	// passed in path name (relative or full)
	public PEIdentifier(String path)
	{
		this(new File(path));
	}

	// passed in File (relative or absolute)
	public PEIdentifier(File f)
	{
		String[] nt = nameAndType(f);
		initialize(nt[0], nt[1]);
	}

	// ==================================================================================================
	// Required CADIdentifier methods
	// ==================================================================================================

	public int compareTo(Object obj)
	{
		// Any other CADIdentifier type sorts after a PEIdentifier, so the ordering is not
		// symmetric across types.
		if (obj instanceof PEIdentifier)
			return _identifier.compareTo(((PEIdentifier) obj)._identifier);
		// all instances of the same Identifier type are first
		return 1;
	}

	/**
	 * Compares CAD identifier objects for equality.
	 * <p>
	 * They are equal if and only if the two objects are the same class and the both objects' name and type string components are equal.
	 */
	public boolean equals(Object obj)
	{
		boolean result = false;

		if (this == obj)
			result = true;
		else if (obj != null && getClass() == obj.getClass())
			result = identifier().equals(((PEIdentifier) obj).identifier());

		return result;
	}

	public int hashCode()
	{
		// Consistent with equals since both use _identifier.
		return (_identifier.hashCode());
	}

	/**
	 * Returns the CAD name of this object.
	 */
	public String getCADName()
	{
		return _name;
	}

	/**
	 * Returns the CADType represented in this object.
	 */
	public CADType getCADType()
	{
		return _typeObject;
	}

	// Compares the native type if available to the Creo type
	private boolean isNative()
	{
		boolean result = true;

		// An explicit file type decides nativeness; otherwise the Creo type convertor does.
		if (!ObjectUtil.isEmpty(_fileType))
		{
			if (!_type.equalsIgnoreCase(_fileType))
			{
				result = false;
			}
		}
		else
		{
			CADIdentifierCreoTypeConvertor convertor = PEServiceManagerHolder.get().getCADIdCreoTypeConvertor();
			result = !convertor.doesForeignTypeMatchNative(this);
		}

		return result;
	}

	public boolean isForeign()
	{
		return !isNative();
	}

	/**
	 * Name and type must be non-null or this throws. Resets _fileType, so constructors set it only
	 * after calling this.
	 */
	private void initialize(String name, String type)
	{
		// The internal properties are stored as upper case
		_name = name.toUpperCase();
		_type = type.toUpperCase();

		// Assign the dependent properties
		_typeObject = TypeFactory.getFactory().getCADType(_type);
		_identifier = _name + "." + _type;
		_fileType = "";
	}

	/**
	 * On object deserialization, force initialization of _typeObject and _identifier.
	 */
	private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException
	{
		in.defaultReadObject();
		// The transient _typeObject and _identifier are rebuilt here; the serialized
		// _fileType is kept.
		String fileType = _fileType;
		initialize(_name, _type);
		_fileType = fileType;
	}

	protected String identifier()
	{
		return _identifier;
	};

	// Given a file name, return an array of size 2 of the form [ 'name', 'type' ] where 'name' is the base file name and 'type'
	// is the extension.
	protected static String[] nameAndType(File f)
	{
		String[] result = FileUtil.nameAndExtension(f);

		try
		{
			// if the "extension" is numeric, then consider it to be part of the name and take the next extension as the type
			Integer.parseInt(result[1]);
			result = FileUtil.nameAndExtension(result[0]);
		}
		catch (NumberFormatException ignore)
		{
		}

		return result;
	}

	public String toString()
	{
		String result = null;
		// Throws if TypeFactory returned no CADType for _type.
		if (getCADType().isNativeCAD())
		{
			result = StringUtil.replace(_idFormat, new Object[] { _name, _type });
		}
		else
		{
			result = StringUtil.replace(_nonNativeIdFormat, new Object[] { _name, _type });
		}
		return result;
	}

	/**
	 * Returns the item this represents's container name. The true container may not be an object identified by this system.
	 */
	public String getContainerName()
	{
		return _container;
	}

	public String getFileType()
	{
		return _fileType;
	}

	// Get something to display to the user
	public String getCADIdForMessage()
	{
		return _name + "." + _type;
	}

	public void setContainerName(String containerName)
	{
		_container = containerName;
	}

	public void setFileType(String fileType)
	{
		_fileType = fileType;
	}
}
