/*
 * A plain holder of one parameter's fields, set directly with no checks.
 */
package SyvaZo;

/**
 * One procedure parameter, as ProcedureInfo.addParameter sets it.
 */
class ParameterInfo
{
	String name;
	String values;
	String defaultValue;
	String description;
	boolean required;
	String dataType;
	boolean supportsStreams;
}
