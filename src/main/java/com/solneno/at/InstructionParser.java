/*
 * Turns tokenized test-script lines into executable Instruction objects, and writes CAD
 * identifiers back out in the same script syntax. parseInstructions walks the InstructionLine
 * objects and hands each command line to parseLine, which checks the token count for the command
 * and builds the matching instruction. LIST element instructions are attached to the dialog list
 * instruction before them. Nested identifier tokens such as FOLDER_ID(...), COL(...) and
 * TREEPATH(...) are decoded by helper methods, while CADID tokens, dialog class lookup, progress
 * reporting and several verification instructions are left to a subclass. The static methods work
 * the other way: they build token text from live objects and replace special characters using the
 * two shared, lazily built escape maps.
 */
package com.solneno.at;

import com.solneno.cadpdm.CADIdentifier;
import com.solneno.cadpdm.CADRelation;
import com.solneno.cadpdm.CADType;
import com.solneno.cadpdm.iman.IManFolderIdentifier;
import com.solneno.util.FileSanitizer;
import com.solneno.util.FileSanitizerImpl;
import com.solneno.util.ObjectUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import javax.swing.tree.TreePath;

public abstract class InstructionParser {
	/**
	 * Characters with syntactic meaning in script text. All of them except the quote and comment
	 * characters have an escape string in getEscapeStringToCharacterMap, so those two are never
	 * escaped by escapeToken.
	 */
	public static final String INSTRUCTION_DELIMITER             = "|";
	public static final String INSTRUCTION_LIST_DELIMITER        = ",";
	public static final String INSTRUCTION_LIST_START            = "(";
	public static final String INSTRUCTION_LIST_END              = ")";
	public static final String INSTRUCTION_ESCAPE_CHAR           = "&";
	public static final String INSTRUCTION_QUOTE                 = "\"";
	public static final String INSTRUCTION_COMMENT               = "#";
	public static final String INSTRUCTION_USER_VARIABLE         = "%";
	public static final String INSTRUCTION_SYSTEM_VARIABLE_START = "{";
	public static final String INSTRUCTION_SYSTEM_VARIABLE_END   = "}";
	
	/**
	 * Identifier names that head nested tokens such as CADID(...). parseLine matches the LIST
	 * forms by the prefix of the token text, while the helper parsers compare them with
	 * IdentifierToken.getIdentifier.
	 */
	public static final String TOKEN_ID_CADID                    = "CADID";
	public static final String TOKEN_ID_FOLDER                   = "FOLDER_ID";
	public static final String TOKEN_ID_PROPERTY                 = "PROPERTY";
	public static final String TOKEN_ID_XML_MAPPING              = "XML_MAPPING";
	public static final String TOKEN_ID_COL                      = "COL";
	public static final String TOKEN_ID_TREEPATH                 = "TREEPATH";
	/**
	 * Script names for folder CAD types. parseCADType writes them and the switch in
	 * parseFolderIdentifier reads them, so both must change together when a type is added.
	 */
	public static final String FOLDER_ID_TYPE_ITEM               = "ITEM";
	public static final String FOLDER_ID_TYPE_ITEM_REV           = "ITEM_REV";
	public static final String FOLDER_ID_TYPE_FOLDER             = "FOLDER";
	public static final String FOLDER_ID_TYPE_PSEUDO_FOLDER      = "PSEUDO_FOLDER";
	public static final String FOLDER_ID_TYPE_QUERY_FOLDER       = "QUERY_FOLDER";
	public static final String FOLDER_ID_TYPE_QUERY_FOLDER_FROM_RAC = "QUERY_FOLDER_FROM_RAC";
	
	/**
	 * Maps each escape string to its special character. It is built on the first call to the
	 * getter and reused after that. Each escape string is an uppercase word between two escape
	 * characters.
	 */
	private static HashMap<String,String> _escapeStringToCharacterMap = null;
	/**
	 * Fills the map with eight entries on first use, e.g. "&COMMA&" to ",". The values are all
	 * distinct, which the reverse map relies on.
	 */
	public static HashMap<String,String> getEscapeStringToCharacterMap() {
		if(_escapeStringToCharacterMap == null) {
			_escapeStringToCharacterMap = new HashMap<String,String>();
			_escapeStringToCharacterMap.put("&COMMA&",    INSTRUCTION_LIST_DELIMITER);
			_escapeStringToCharacterMap.put("&AMPER&",    INSTRUCTION_ESCAPE_CHAR);
			_escapeStringToCharacterMap.put("&LPAREN&",   INSTRUCTION_LIST_START);
			_escapeStringToCharacterMap.put("&RPAREN&",   INSTRUCTION_LIST_END);
			_escapeStringToCharacterMap.put("&BAR&",      INSTRUCTION_DELIMITER);
			_escapeStringToCharacterMap.put("&LBRACE&",   INSTRUCTION_SYSTEM_VARIABLE_START);
			_escapeStringToCharacterMap.put("&RBRACE&",   INSTRUCTION_SYSTEM_VARIABLE_END);
			_escapeStringToCharacterMap.put("&PERCENT&",  INSTRUCTION_USER_VARIABLE);
		}
		return _escapeStringToCharacterMap;
	}
	
	/**
	 * Inverse of the escape map, from special character to escape string, derived from it on first
	 * use.
	 */
	private static HashMap<String,String> _characterToEscapeStringMap = null;
	public static HashMap<String,String> getCharacterToEscapeStringMap() {
		if(_characterToEscapeStringMap == null) {
			_characterToEscapeStringMap = new HashMap<String,String>();
			// Every value in the forward map is distinct, so inverting gives the same eight pairs
			// and no key is overwritten.
			for(String escapeString : getEscapeStringToCharacterMap().keySet()) {
				_characterToEscapeStringMap.put(getEscapeStringToCharacterMap().get(escapeString), escapeString);
			}
		}
		return _characterToEscapeStringMap;
	}
	
	/**
	 * Replaces every special character in the line with its escape string; null or empty input is
	 * returned as it is. Example: "a(b)" becomes "a&LPAREN&b&RPAREN&".
	 */
	private static String replaceSpecialInstructionChars(String line) {
		if(ObjectUtil.isEmpty(line)) {
			return line;
		}
		// First replace all escape character symbols to the appropriate string.  
		String result = line;
		if(result.contains(INSTRUCTION_ESCAPE_CHAR)) {
			// The escape character must be replaced before any other special character, because
			// every escape string itself contains "&". If it ran later, the "&" inside an already
			// inserted escape string would be escaped again, so "," would become
			// "&AMPER&COMMA&AMPER&" instead of "&COMMA&".
			result = result.replace(INSTRUCTION_ESCAPE_CHAR, getCharacterToEscapeStringMap().get(INSTRUCTION_ESCAPE_CHAR));
		}
		// The remaining characters can be handled in any HashMap order. No escape string contains
		// a special character other than the escape character itself, so a later pass never alters
		// text inserted by an earlier one.
		for(String specialCharacter : getCharacterToEscapeStringMap().keySet()) {
			// First one was already done.
			if(specialCharacter == INSTRUCTION_ESCAPE_CHAR) {
				continue;
			}
			if(result.contains(specialCharacter)) {
				result = result.replace(specialCharacter, getCharacterToEscapeStringMap().get(specialCharacter));
			}
		}
		return result;
	}
	
	/**
	 * Makes one value safe to embed in script text. Special characters become escape strings, and
	 * a value with a leading or trailing space is also wrapped in double quotes. Example: " a,b"
	 * becomes " a&COMMA&b" inside double quotes. Null or empty tokens are returned unchanged.
	 */
	public static String escapeToken(String token) {
		if(ObjectUtil.isEmpty(token)) {
			return token;
		}
		// First replace all special characters with the appropriate escape string.  
		String result = replaceSpecialInstructionChars(token);
		
		// If the token starts or ends with a space, then we must quote it since it is being treated like a delimiter.
		if(token.startsWith(" ") || token.endsWith(" ")) {
			result = INSTRUCTION_QUOTE + result + INSTRUCTION_QUOTE;
		}
		
		return result;
	}
	
	/**
	 * Writes a CAD identifier in script syntax. With a container the elements are container, type
	 * and name, e.g. CADID(Lib,T,Bolt). Without one they are name then type, e.g.
	 * FOLDER_ID(Docs,FOLDER), which is the two-element order parseFolderIdentifier reads.
	 * Container and name are escaped, but the type text from parseCADType is inserted unescaped.
	 */
	public static String parseCADIdentifier(CADIdentifier cadID) {
		String result = null;
		
		String modelContainer = escapeToken(cadID.getContainerName());
		String modelType = parseCADType(cadID.getCADType());
		String modelName = escapeToken(cadID.getCADName());
		
		String token = TOKEN_ID_CADID;
		// Folder identifiers are written under the FOLDER_ID heading so that the LIST branch of
		// parseLine sends them to parseFolderIdentifier rather than to the subclass CADID parser.
		if(cadID instanceof AutomatedTesterFolderIdentifier) {
			token = TOKEN_ID_FOLDER;
		}
		
		// A null or empty container selects the shorter two-element form.
		if(!ObjectUtil.isEmpty(modelContainer)) {
			result = token + INSTRUCTION_LIST_START + modelContainer + INSTRUCTION_LIST_DELIMITER + modelType + INSTRUCTION_LIST_DELIMITER + modelName + INSTRUCTION_LIST_END;
		}
		else {
			result = token + INSTRUCTION_LIST_START + modelName + INSTRUCTION_LIST_DELIMITER + modelType + INSTRUCTION_LIST_END;
		}
		return result;
	}

	/**
	 * Maps the six folder CAD types to their script names, the reverse of the switch in
	 * parseFolderIdentifier. Any other type falls back to its own getString text. The tests call
	 * equals on cadType, so a null argument throws NullPointerException.
	 */
	public static String parseCADType(CADType cadType) {
		String result = null;
		if(cadType.equals(IManFolderIdentifier.ITEM_TYPE)) {
			result = FOLDER_ID_TYPE_ITEM;
		}
		else if(cadType.equals(IManFolderIdentifier.ITEM_REVISION_TYPE)) {
			result = FOLDER_ID_TYPE_ITEM_REV;
		}
		else if(cadType.equals(IManFolderIdentifier.FOLDER_TYPE)) {
			result = FOLDER_ID_TYPE_FOLDER;
		}
		else if(cadType.equals(IManFolderIdentifier.PSEUDO_FOLDER_TYPE)) {
			result = FOLDER_ID_TYPE_PSEUDO_FOLDER;
		}
		else if(cadType.equals(IManFolderIdentifier.QUERY_TYPE)) {
			result = FOLDER_ID_TYPE_QUERY_FOLDER;
		}
		else if(cadType.equals(IManFolderIdentifier.QUERY_TYPE_FROM_RICH_CLIENT)) {
			result = FOLDER_ID_TYPE_QUERY_FOLDER_FROM_RAC;
		}
		else {
			result = cadType.getString();
		}
		return result;
	}
	
	/**
	 * Writes a Swing tree path as TREEPATH(...) with one CAD identifier for each node below the
	 * root. Element 0 is skipped, and every later element is cast to CADRelation and its child is
	 * written. Example: a path of root, r1, r2 gives TREEPATH(c1,c2), where c1 and c2 are the
	 * written children of r1 and r2. A path holding only the root gives TREEPATH().
	 */
	public static String parseCADIdentifierTreePath(TreePath treePath) {
		StringBuilder result = new StringBuilder();
		result.append(TOKEN_ID_TREEPATH + INSTRUCTION_LIST_START);
		Object[] pathObjects = treePath.getPath();
		if(pathObjects != null) {
			for(int i = 1; i < pathObjects.length; i++) {
				CADRelation rel = (CADRelation)pathObjects[i];
				CADIdentifier cadID = rel.getChild();
				result.append(parseCADIdentifier(cadID));
				// Commas go only between elements, never after the last one.
				if(i + 1 < pathObjects.length) {
					result.append(INSTRUCTION_LIST_DELIMITER);
				}
			}
		}
		result.append(INSTRUCTION_LIST_END);
		return result.toString();
	}
	
	/**
	 * Builds the instruction list for a whole script, all or nothing. The first ParserException is
	 * reported through the progress manager with the line text and number; the list is then
	 * cleared and parsing stops. Any other exception, e.g. a ClassCastException from a token that
	 * is not an IdentifierToken, reaches the outer handler, is reported as an unexpected error and
	 * also yields an empty list.
	 */
	public List<Instruction> parseInstructions(List<InstructionLine> instructions) {
		// Holds the instruction parsed in the current iteration; it is read only within that
		// iteration.
		Instruction instructionLine = null;
		List<Instruction> result = new ArrayList<Instruction>();
		try {
			for(InstructionLine line : instructions) {
				// Skips empty lines, comment lines and lines whose first token is not OP.
				// parseLine relies on this filter, because it treats token 1 as the command. A
				// non-empty line with no tokens makes get(0) throw, which ends in the outer
				// handler.
				if(ObjectUtil.isEmpty(line.getLine()) || line.getLine().startsWith(InstructionParser.INSTRUCTION_COMMENT) || !line.getTokens().get(0).getTokenString().equals("OP")) {
					continue;
				}
				try {
					instructionLine = parseLine(line);
					// LIST lines never enter the result themselves; they are appended to the last
					// instruction in the result, which must be a DialogListInstruction. Because
					// list elements are never added, consecutive LIST lines all join the same
					// list.
					if(instructionLine instanceof ListElementInstruction) {
						// An empty result gives null here. Null fails the instanceof test below,
						// so a LIST line at the start of the script is a parse error.
						Instruction listInstruction = result.isEmpty() ? null : result.get(result.size() - 1);
						if(listInstruction instanceof DialogListInstruction) {
							((DialogListInstruction)listInstruction).getList().add((ListElementInstruction)instructionLine);
						}
						else {
							throw new ParserException("No list instruction found for this element instruction", instructionLine.getLine(), instructionLine.getLineNumber());
						}
					}
					else {
						result.add(instructionLine);
					}
				}
				catch(ParserException e) {
					getProgressMgr().sendPostExecuteFailure(line.getLine(), line.getLineNumber(), "Parse Error", e.getLocalizedMessage());
					// Drops instructions already built, so the caller receives no partial list.
					result.clear();
					break;
				}
			}
		}
		catch(Exception e) {
			getProgressMgr().sendPostExecuteFailure(null, "Unexpected error", AutomatedTesterHelper.getErrorDetailsException(e));
			result.clear();
		}
		return result;
	}
	
	/**
	 * Supplied by the subclass. Every instruction built here receives it, and parse failures are
	 * reported through it.
	 */
	public abstract InstructionProgressMgr getProgressMgr();
	
	/**
	 * Turns one tokenized OP line into an instruction, choosing the class from token 1 and, for
	 * dialog commands, from token 2. Token counts include the OP and command tokens, so ALERT is
	 * four tokens: OP, ALERT, message, button. A wrong count or an identifier that cannot be
	 * resolved throws ParserException with the line text and number.
	 */
	protected Instruction parseLine(InstructionLine instructionLine) throws ParserException {
		Instruction result = null;
		String line = instructionLine.getLine();
		int lineNumber = instructionLine.getLineNumber();
		
		if(ObjectUtil.isEmpty(line)) {
			throw new ParserException("Instruction is empty line", line, lineNumber);
		}
		
		// Token 1 is read without a size check. A line holding only the OP token throws
		// IndexOutOfBoundsException, which reaches the outer handler in parseInstructions.
		String token = instructionLine.getTokens().get(1).getTokenString();
		if(token.equals("ALERT")) {
			if(instructionLine.getTokens().size() != 4) {
				throw new ParserException("ALERT instruction must contain 4 tokens", line, lineNumber);
			}
			// ALERT carries the message at token 2 and the button text at token 3.
			String alertMsg = instructionLine.getTokens().get(2).getTokenString();
			String alertButton = instructionLine.getTokens().get(3).getTokenString();
			result = new AlertInstruction(line, lineNumber, getProgressMgr(), alertMsg, alertButton);
		}
		else if(token.equals("CAD_DIALOG")) {
			if(instructionLine.getTokens().size() != 4) {
				throw new ParserException("CAD_DIALOG instruction must contain 4 tokens", line, lineNumber);
			}
			// CAD_DIALOG carries the dialog key at token 2 and the dialog result at token 3.
			String cadDialogKey = instructionLine.getTokens().get(2).getTokenString();
			String dialogResult = instructionLine.getTokens().get(3).getTokenString();
			result = new CADDialogInstruction(line, lineNumber, getProgressMgr(), cadDialogKey, dialogResult);
		}
		else if(token.equals("PAUSE")) {
			// PAUSE takes no arguments and has no count check, so any extra tokens are ignored.
			result = new PauseInstruction(line, lineNumber, getProgressMgr());
		}
		else if(token.equals("LOGIN")) {
			// Group and role are optional but must come together. Four tokens give user and
			// password only, with null group and role; six tokens add both; five tokens are
			// rejected.
			if(instructionLine.getTokens().size() != 4 && instructionLine.getTokens().size() != 6) {
				throw new ParserException("LOGIN instruction must contain either 4 or 6 tokens", line, lineNumber);
			}
			String user = instructionLine.getTokens().get(2).getTokenString();
			String password = instructionLine.getTokens().get(3).getTokenString();
			String group = null;
			String role = null;
			if(instructionLine.getTokens().size() == 6) {
				group = instructionLine.getTokens().get(4).getTokenString();
				role = instructionLine.getTokens().get(5).getTokenString();
			}
			result = new LoginInstruction(line, lineNumber, getProgressMgr(), user, password, group, role);
		}
		else if(token.equals("LIST")) {
			// Token 2 chooses among four LIST forms by its text prefix: a CADID, FOLDER_ID or
			// TREEPATH identifier, each optionally followed by COL tokens, or plain string
			// arguments.
			if(instructionLine.getTokens().size() < 3) {
				throw new ParserException("LIST instruction must contain at least 3 tokens", line, lineNumber);
			}
			if(instructionLine.getTokens().get(2).getTokenString().startsWith(TOKEN_ID_CADID)) {
				CADIdentifier cadID = parseCADIdentifier((IdentifierToken)instructionLine.getTokens().get(2));
				if(cadID == null) {
					throw new ParserException("Invalid CADID token", line, lineNumber);
				}
				// Column data starts at token 3. With exactly three tokens there are no COL
				// tokens, and the element receives null rather than an empty list.
				List<ColumnData> columnData = parseColumnDataTokens(instructionLine, 3);
				result = new ListElementInstruction(line, lineNumber, getProgressMgr(), cadID, columnData);
			}
			else if(instructionLine.getTokens().get(2).getTokenString().startsWith(TOKEN_ID_FOLDER)) {
				AutomatedTesterFolderIdentifier folderID = parseFolderIdentifier((IdentifierToken)instructionLine.getTokens().get(2));
				if(folderID == null) {
					throw new ParserException("Invalid FOLDER_ID token", line, lineNumber);
				}
				List<ColumnData> columnData = parseColumnDataTokens(instructionLine, 3);
				result = new ListElementInstruction(line, lineNumber, getProgressMgr(), folderID, columnData);
			}
			else if(instructionLine.getTokens().get(2).getTokenString().startsWith(TOKEN_ID_TREEPATH)) {
				TreeNodePath treePath = parseTreePath((IdentifierToken)instructionLine.getTokens().get(2));
				if(treePath == null) {
					throw new ParserException("Invalid TREEPATH token", line, lineNumber);
				}
				List<ColumnData> columnData = parseColumnDataTokens(instructionLine, 3);
				result = new ListElementInstruction(line, lineNumber, getProgressMgr(), treePath, columnData);
			}
			else {
				// Any other token 2 makes every token from index 2 onward a plain argument. Null
				// token strings are left out, so the argument count can be lower than the token
				// count.
				List<String> args = new ArrayList<String>();
				for(int i = 2; i < instructionLine.getTokens().size(); i++) {
					String arg = instructionLine.getTokens().get(i).getTokenString();
					if(arg != null) {
						args.add(arg);
					}
				}
				result = new ListElementInstruction(line, lineNumber, getProgressMgr(), args);
			}
		}
		else {
			// Any other command is taken as a dialog name and resolved to a dialog class by the
			// subclass; null means the name is unknown.
			Class dialogClass = parseDialogClass(token);
			if(dialogClass == null) {
				throw new ParserException("Unknown first token: " + token, line, lineNumber);
			}
			// Token 2 is the action on that dialog. It is trimmed here, while argument tokens are
			// passed on as they are. A dialog line with only two tokens throws
			// IndexOutOfBoundsException at this read.
			token = instructionLine.getTokens().get(2).getTokenString().trim();
			// Many actions below come in pairs that build one instruction class with a true or
			// false flag, e.g. CHECK_CHECKBOX and UNCHECK_CHECKBOX. The counts always include OP,
			// the dialog and the action, so four tokens means exactly one argument, at index 3.
			if(token.equals("PRESS_BUTTON")) {
				if(instructionLine.getTokens().size() != 4) {
					throw new ParserException("PRESS_BUTTON instruction must contain 4 tokens", line, lineNumber);
				}
				String buttonKey = instructionLine.getTokens().get(3).getTokenString();
				result = new PressButtonInstruction(line, lineNumber, getProgressMgr(), dialogClass, buttonKey);
			}
			else if(token.equals("SET_BUTTON_TOGGLED")) {
				if(instructionLine.getTokens().size() != 4) {
					throw new ParserException("SET_BUTTON_TOGGLED instruction must contain 4 tokens", line, lineNumber);
				}
				String buttonKey = instructionLine.getTokens().get(3).getTokenString();
				result = new PressToggleButtonInstruction(line, lineNumber, getProgressMgr(), dialogClass, buttonKey, true);
			}
			else if(token.equals("SET_BUTTON_UNTOGGLED")) {
				if(instructionLine.getTokens().size() != 4) {
					throw new ParserException("SET_BUTTON_TOGGLED instruction must contain 4 tokens", line, lineNumber);
				}
				String buttonKey = instructionLine.getTokens().get(3).getTokenString();
				result = new PressToggleButtonInstruction(line, lineNumber, getProgressMgr(), dialogClass, buttonKey, false);
			}
			else if(token.equals("SELECT_MENU")) {
				if(instructionLine.getTokens().size() != 4) {
					throw new ParserException("SELECT_MENU instruction must contain 4 tokens", line, lineNumber);
				}
				String menuKey = instructionLine.getTokens().get(3).getTokenString();
				result = new SelectMenuInstruction(line, lineNumber, getProgressMgr(), dialogClass, menuKey);
			}
			else if(token.equals("VERIFY_MENU_SELECTED")) {
				if(instructionLine.getTokens().size() != 4) {
					throw new ParserException("VERIFY_MENU_SELECTED instruction must contain 4 tokens", line, lineNumber);
				}
				String menuKey = instructionLine.getTokens().get(3).getTokenString();
				result = new VerifyMenuItemSelected(line, lineNumber, getProgressMgr(), dialogClass, menuKey, true);
			}
			else if(token.equals("VERIFY_MENU_NOT_SELECTED")) {
				if(instructionLine.getTokens().size() != 4) {
					throw new ParserException("VERIFY_MENU_SELECTED instruction must contain 4 tokens", line, lineNumber);
				}
				String menuKey = instructionLine.getTokens().get(3).getTokenString();
				result = new VerifyMenuItemSelected(line, lineNumber, getProgressMgr(), dialogClass, menuKey, false);
			}
			else if(token.equals("MANUAL_VERIFICATION")) {
				result = new ManualVerificationInstruction(line, lineNumber, getProgressMgr(), dialogClass);
			}
			else if(token.equals("MANUAL_STEP")) {
				result = new ManualVerificationInstruction(line, lineNumber, getProgressMgr(), dialogClass);
			}
			else if(token.equals("SELECT_COMBO_BOX_OPTION")) {
				// Combo box actions that pick or check one option take a key and an option, five
				// tokens in all. The CONTAINS and EQUALS list checks take only the key, four
				// tokens.
				if(instructionLine.getTokens().size() != 5) {
					throw new ParserException("SELECT_COMBO_BOX_OPTION instruction must contain 5 tokens", line, lineNumber);
				}
				String comboBoxKey = instructionLine.getTokens().get(3).getTokenString();
				String comboBoxOption = instructionLine.getTokens().get(4).getTokenString();
				result = new SelectComboBoxOptionInstruction(line, lineNumber, getProgressMgr(), dialogClass, comboBoxKey, comboBoxOption);
			}
			else if(token.equals("VERIFY_COMBO_BOX_CONTAINS_LIST")) {
				if(instructionLine.getTokens().size() != 4) {
					throw new ParserException("VERIFY_COMBO_BOX_CONTAINS_LIST instruction must contain 4 tokens", line, lineNumber);
				}
				String comboBoxKey = instructionLine.getTokens().get(3).getTokenString();
				// CONTAINS passes false and EQUALS passes true to the same instruction class.
				result = new VerifyListInComboBoxOptionsInstruction(line, lineNumber, getProgressMgr(), dialogClass, false, comboBoxKey);
			}
			else if(token.equals("VERIFY_COMBO_BOX_EQUALS_LIST")) {
				if(instructionLine.getTokens().size() != 4) {
					throw new ParserException("VERIFY_COMBO_BOX_EQUALS_LIST instruction must contain 4 tokens", line, lineNumber);
				}
				String comboBoxKey = instructionLine.getTokens().get(3).getTokenString();
				result = new VerifyListInComboBoxOptionsInstruction(line, lineNumber, getProgressMgr(), dialogClass, true, comboBoxKey);
			}
			else if(token.equals("VERIFY_COMBOBOX_OPTION_SELECTED")) {
				if(instructionLine.getTokens().size() != 5) {
					throw new ParserException("VERIFY_COMBOBOX_OPTION_SELECTED instruction must contain 5 tokens", line, lineNumber);
				}
				String comboBoxKey = instructionLine.getTokens().get(3).getTokenString();
				String comboBoxOption = instructionLine.getTokens().get(4).getTokenString();
				result = new VerifySelectedComboBoxOptionInstruction(line, lineNumber, getProgressMgr(), dialogClass, comboBoxKey, comboBoxOption);
			}
			else if(token.equals("SELECT_COLUMN_COMBO_BOX_OPTION")) {
				// Takes a column key, a CADID identifier for the row and the option to choose, six
				// tokens in all. Token 4 is cast to IdentifierToken and decoded by the subclass.
				if(instructionLine.getTokens().size() != 6) {
					throw new ParserException("SELECT_COLUMN_COMBO_BOX_OPTION instruction must contain 6 tokens", line, lineNumber);
				}
				String columnKey = instructionLine.getTokens().get(3).getTokenString();
				CADIdentifier cadID = parseCADIdentifier((IdentifierToken)instructionLine.getTokens().get(4));
				String comboBoxOption = instructionLine.getTokens().get(5).getTokenString();
				result = new SelectColumnComboBoxOptionInstruction(line, lineNumber, getProgressMgr(), dialogClass, columnKey, cadID, comboBoxOption);
			}
			else if(token.equals("SELECT_ALL")) {
				result = new SelectAllInModelTableInstruction(line, lineNumber, getProgressMgr(), dialogClass);
			}
			else if(token.equals("SELECT_IN_TREE")) {
				if(instructionLine.getTokens().size() != 4) {
					throw new ParserException("SELECT_IN_TREE instruction must contain 4 tokens", line, lineNumber);
				}
				// parseTreePath returns null for a wrong heading, a nested identifier other than
				// CADID or an unknown node attribute. Each of these is reported here as an invalid
				// TREEPATH token.
				TreeNodePath treePath = parseTreePath((IdentifierToken)instructionLine.getTokens().get(3));
				if(treePath == null) {
					throw new ParserException("Invalid TREEPATH token", line, lineNumber);
				}
				result = new SelectInTreeInstruction(line, lineNumber, getProgressMgr(), dialogClass, treePath);
			}
			else if(token.equals("RENAME_NODE_IN_TREE")) {
				// Takes the node's TREEPATH and its new name, five tokens in all.
				if(instructionLine.getTokens().size() != 5) {
					throw new ParserException("RENAME_NODE_IN_TREE instruction must contain 5 tokens", line, lineNumber);
				}
				TreeNodePath treePath = parseTreePath((IdentifierToken)instructionLine.getTokens().get(3));
				if(treePath == null) {
					throw new ParserException("Invalid TREEPATH token", line, lineNumber);
				}
				String newName = instructionLine.getTokens().get(4).getTokenString();
				result = new RenameTreeNodeInstruction(line, lineNumber, getProgressMgr(), dialogClass, treePath, newName);
			}
			else if(token.equals("SELECT_IN_TREE_LIST")) {
				result = new SelectInTreeListInstruction(line, lineNumber, getProgressMgr(), dialogClass);
			}
			else if(token.equals("SELECT_IN_TABLE")) {
				// Token 3 names the table, and every token from index 4 onward must be a
				// COL(column,value) identifier. At least five tokens are required, so the column
				// list here is never null.
				if(instructionLine.getTokens().size() < 5) {
					throw new ParserException("SELECT_IN_TABLE instruction must contain 5 tokens or more", line, lineNumber);
				}
				String tablename = instructionLine.getTokens().get(3).getTokenString();
				List<ColumnData> columnData = parseColumnDataTokens(instructionLine, 4);
				result = new SelectInTableInstruction(line, lineNumber, getProgressMgr(), dialogClass, tablename, columnData);
			}
			else if(token.equals("SELECT_CADID")) {
				// Token 3 must be a CADID identifier; a null result from the subclass parser is
				// rejected.
				if(instructionLine.getTokens().size() != 4) {
					throw new ParserException("SELECT_CADID instruction must contain 4 tokens", line, lineNumber);
				}
				CADIdentifier cadID = parseCADIdentifier((IdentifierToken)instructionLine.getTokens().get(3));
				if(cadID == null) {
					throw new ParserException("Invalid CADID token", line, lineNumber);
				}
				result = new SelectCadIDInModelTableInstruction(line, lineNumber, getProgressMgr(), dialogClass, cadID);
			}
			else if(token.equals("SELECT_CADID_LIST")) {
				result = new SelectCadIDInModelTableListInstruction(line, lineNumber, getProgressMgr(), dialogClass);
			}
			else if(token.equals("SELECT_IN_LIST")) {
				if(instructionLine.getTokens().size() != 5) {
					throw new ParserException("SELECT_IN_LIST instruction must contain 5 tokens", line, lineNumber);
				}
				String listKey = instructionLine.getTokens().get(3).getTokenString();
				String listElement = instructionLine.getTokens().get(4).getTokenString();
				result = new SelectInListInstruction(line, lineNumber, getProgressMgr(), dialogClass, listKey, listElement);
			}
			else if(token.equals("VERIFY_TABLE_CONTAINS_LIST")) {
				// Table and details dialog verifications are built by the subclass, with false for
				// CONTAINS and true for EQUALS.
				result = createVerifyListInModelTableInstruction(line, lineNumber, getProgressMgr(), dialogClass, false);
			}
			else if(token.equals("VERIFY_TABLE_EQUALS_LIST")) {
				result = createVerifyListInModelTableInstruction(line, lineNumber, getProgressMgr(), dialogClass, true);
			}
			else if(token.equals("VERIFY_LIST_CONTAINS_LIST")) {
				if(instructionLine.getTokens().size() != 4) {
					throw new ParserException("VERIFY_LIST_CONTAINS_LIST instruction must contain 4 tokens", line, lineNumber);
				}
				String listKey = instructionLine.getTokens().get(3).getTokenString();
				result = new VerifyListInListInstruction(line, lineNumber, getProgressMgr(), dialogClass, listKey, false);
			}
			else if(token.equals("VERIFY_LIST_EQUALS_LIST")) {
				if(instructionLine.getTokens().size() != 4) {
					throw new ParserException("VERIFY_LIST_EQUALS_LIST instruction must contain 4 tokens", line, lineNumber);
				}
				String listKey = instructionLine.getTokens().get(3).getTokenString();
				result = new VerifyListInListInstruction(line, lineNumber, getProgressMgr(), dialogClass, listKey, true);
			}
			else if(token.equals("VERIFY_DETAILS_DIALOG_CONTAINS_LIST")) {
				result = createVerifyListInDetailsDialogInstruction(line, lineNumber, getProgressMgr(), dialogClass, false);
			}
			else if(token.equals("VERIFY_DETAILS_DIALOG_EQUALS_LIST")) {
				result = createVerifyListInDetailsDialogInstruction(line, lineNumber, getProgressMgr(), dialogClass, true);
			}
			else if(token.equals("VERIFY_TREE_NODE_CONTAINS_CHILD_LIST")) {
				if(instructionLine.getTokens().size() != 4) {
					throw new ParserException("VERIFY_TREE_NODE_CONTAINS_CHILD_LIST instruction must contain 4 tokens", line, lineNumber);
				}
				// Both tree node checks parse the parent path from token 3 and leave building the
				// instruction to the subclass.
				TreeNodePath<CADIdentifier> parentTreeNode = parseTreePath((IdentifierToken)instructionLine.getTokens().get(3));
				if(parentTreeNode == null) {
					throw new ParserException("Invalid TREEPATH token", line, lineNumber);
				}
				result = createVerifyListInTreeNodeInstruction(line, lineNumber, getProgressMgr(), dialogClass, parentTreeNode, false);
			}
			else if(token.equals("VERIFY_TREE_NODE_EQUALS_CHILD_LIST")) {
				if(instructionLine.getTokens().size() != 4) {
					throw new ParserException("VERIFY_TREE_NODE_EQUALS_CHILD_LIST instruction must contain 4 tokens", line, lineNumber);
				}
				TreeNodePath<CADIdentifier> parentTreeNode = parseTreePath((IdentifierToken)instructionLine.getTokens().get(3));
				if(parentTreeNode == null) {
					throw new ParserException("Invalid TREEPATH token", line, lineNumber);
				}
				result = createVerifyListInTreeNodeInstruction(line, lineNumber, getProgressMgr(), dialogClass, parentTreeNode, true);
			}
			else if(token.equals("OUTPUT_DIALOG_TABLE_VERIFICATIONS")) {
				// Passes token 1, the dialog name as written in the script, along with the
				// resolved class.
				result = createOutputTableVerificationsInstruction(line, lineNumber, getProgressMgr(), dialogClass, instructionLine.getTokens().get(1).getTokenString());
			}
			else if(token.equals("OUTPUT_DIALOG_TREE_VERIFICATIONS")) {
				result = createOutputTreeVerificationsInstruction(line, lineNumber, getProgressMgr(), dialogClass, instructionLine.getTokens().get(1).getTokenString());
			}
			else if(token.equals("CHECK_COLUMN_CHECKBOX_LIST")) {
				if(instructionLine.getTokens().size() != 4) {
					throw new ParserException("CHECK_COLUMN_CHECKBOX_LIST instruction must contain 4 tokens", line, lineNumber);
				}
				String columnKey = instructionLine.getTokens().get(3).getTokenString();
				result = new CheckCheckboxInColumnListInstruction(line, lineNumber, getProgressMgr(), dialogClass, columnKey, true);
			}
			else if(token.equals("CHECK_CHECKBOX")) {
				if(instructionLine.getTokens().size() != 4) {
					throw new ParserException("CHECK_CHECKBOX instruction must contain 4 tokens", line, lineNumber);
				}
				String checkBoxKey = instructionLine.getTokens().get(3).getTokenString();
				result = new CheckCheckboxInstruction(line, lineNumber, getProgressMgr(), dialogClass, checkBoxKey, true);
			}
			else if(token.equals("UNCHECK_CHECKBOX")) {
				if(instructionLine.getTokens().size() != 4) {
					throw new ParserException("UNCHECK_CHECKBOX instruction must contain 4 tokens", line, lineNumber);
				}
				String checkBoxKey = instructionLine.getTokens().get(3).getTokenString();
				result = new CheckCheckboxInstruction(line, lineNumber, getProgressMgr(), dialogClass, checkBoxKey, false);
			}
			else if(token.equals("UNCHECK_COLUMN_CHECKBOX_LIST")) {
				if(instructionLine.getTokens().size() != 4) {
					throw new ParserException("UNCHECK_COLUMN_CHECKBOX_LIST instruction must contain 4 tokens", line, lineNumber);
				}
				String columnKey = instructionLine.getTokens().get(3).getTokenString();
				result = new CheckCheckboxInColumnListInstruction(line, lineNumber, getProgressMgr(), dialogClass, columnKey, false);
			}
			else if(token.equals("CHECK_ALL_COLUMN_CHECKBOXES")) {
				if(instructionLine.getTokens().size() != 4) {
					throw new ParserException("CHECK_ALL_COLUMN_CHECKBOXES instruction must contain 4 tokens", line, lineNumber);
				}
				String columnKey = instructionLine.getTokens().get(3).getTokenString();
				result = new CheckAllCheckboxesInColumnInstruction(line, lineNumber, getProgressMgr(), dialogClass, columnKey, true); 
			}
			else if(token.equals("UNCHECK_ALL_COLUMN_CHECKBOXES")) {
				if(instructionLine.getTokens().size() != 4) {
					throw new ParserException("UNCHECK_ALL_COLUMN_CHECKBOXES instruction must contain 4 tokens", line, lineNumber);
				}
				String columnKey = instructionLine.getTokens().get(3).getTokenString();
				result = new CheckAllCheckboxesInColumnInstruction(line, lineNumber, getProgressMgr(), dialogClass, columnKey, false); 
			}
			else if(token.equals("VERIFY_CHECKBOX_CHECKED")) {
				if(instructionLine.getTokens().size() != 4) {
					throw new ParserException("VERIFY_CHECKBOX_CHECKED instruction must contain 4 tokens", line, lineNumber);
				}
				String checkBoxKey = instructionLine.getTokens().get(3).getTokenString();
				result = new VerifyCheckboxCheckedInstruction(line, lineNumber, getProgressMgr(), dialogClass, checkBoxKey, true);
			}
			else if(token.equals("VERIFY_CHECKBOX_UNCHECKED")) {
				if(instructionLine.getTokens().size() != 4) {
					throw new ParserException("VERIFY_CHECKBOX_UNCHECKED instruction must contain 4 tokens", line, lineNumber);
				}
				String checkBoxKey = instructionLine.getTokens().get(3).getTokenString();
				result = new VerifyCheckboxCheckedInstruction(line, lineNumber, getProgressMgr(), dialogClass, checkBoxKey, false);
			}
			else if(token.equals("VERIFY_BUTTON_TOGGLED")) {
				if(instructionLine.getTokens().size() != 4) {
					throw new ParserException("VERIFY_BUTTON_TOGGLED instruction must contain 4 tokens", line, lineNumber);
				}
				String toggleButtonKey = instructionLine.getTokens().get(3).getTokenString();
				result = new VerifyToggleButtonInstruction(line, lineNumber, getProgressMgr(), dialogClass, toggleButtonKey, true);
			}
			else if(token.equals("VERIFY_BUTTON_UNTOGGLED")) {
				if(instructionLine.getTokens().size() != 4) {
					throw new ParserException("VERIFY_BUTTON_UNTOGGLED instruction must contain 4 tokens", line, lineNumber);
				}
				String toggleButtonKey = instructionLine.getTokens().get(3).getTokenString();
				result = new VerifyToggleButtonInstruction(line, lineNumber, getProgressMgr(), dialogClass, toggleButtonKey, false);
			}
			else if(token.equals("SET_TEXT_FIELD")) {
				if(instructionLine.getTokens().size() != 5) {
					throw new ParserException("SET_TEXT_FIELD instruction must contain 5 tokens", line, lineNumber);
				}
				String textFieldKey = instructionLine.getTokens().get(3).getTokenString();
				String text = instructionLine.getTokens().get(4).getTokenString();
				result = new SetTextFieldInstruction(line, lineNumber, getProgressMgr(), dialogClass, textFieldKey, text);
			}
			else if(token.equals("VERIFY_TEXT_FIELD")) {
				if(instructionLine.getTokens().size() != 5) {
					throw new ParserException("VERIFY_TEXT_FIELD instruction must contain 5 tokens", line, lineNumber);
				}
				String textFieldKey = instructionLine.getTokens().get(3).getTokenString();
				String text = instructionLine.getTokens().get(4).getTokenString();
				result = new VerifyTextFieldInstruction(line, lineNumber, getProgressMgr(), dialogClass, textFieldKey, text);
			}
			else if(token.equals("VERIFY_TEXT_EQUALS_TEXT_FIELD")) {
				if(instructionLine.getTokens().size() != 5) {
					throw new ParserException("VERIFY_TEXT_EQUALS_TEXT_FIELD instruction must contain 5 tokens", line, lineNumber);
				}
				String textFieldKey = instructionLine.getTokens().get(3).getTokenString();
				String text = instructionLine.getTokens().get(4).getTokenString();
				result = new VerifyExistsInTextField(line, lineNumber, getProgressMgr(), dialogClass, textFieldKey, text, true);
			}
			else if(token.equals("VERIFY_TEXT_CONTAINS_TEXT_FIELD")) {
				if(instructionLine.getTokens().size() != 5) {
					throw new ParserException("VERIFY_TEXT_CONTAINS_TEXT_FIELD instruction must contain 5 tokens", line, lineNumber);
				}
				String textFieldKey = instructionLine.getTokens().get(3).getTokenString();
				String text = instructionLine.getTokens().get(4).getTokenString();
				result = new VerifyExistsInTextField(line, lineNumber, getProgressMgr(), dialogClass, textFieldKey, text, false);
			}
			else if(token.equals("SET_OPTIONAL_PROPERTY")) {
				if(instructionLine.getTokens().size() != 6) {
					throw new ParserException("SET_OPTIONAL_PROPERTY instruction must contain 6 tokens", line, lineNumber);
				}
				String tabName = instructionLine.getTokens().get(3).getTokenString();
				String attrLabel = instructionLine.getTokens().get(4).getTokenString();
				String text = instructionLine.getTokens().get(5).getTokenString();
				result = new SetOptionalPropertyInstruction(line, lineNumber, getProgressMgr(), dialogClass, tabName, attrLabel, text);
			}
			else if(token.equals("SET_OPTIONAL_PROPERTY_LIST")) {
				if(instructionLine.getTokens().size() != 5) {
					throw new ParserException("SET_OPTIONAL_PROPERTY_LIST instruction must contain 5 tokens", line, lineNumber);
				}
				String tabName = instructionLine.getTokens().get(3).getTokenString();
				String attrLabel = instructionLine.getTokens().get(4).getTokenString();
				result = new SetOptionalPropertyListInstruction(line, lineNumber, getProgressMgr(), dialogClass, tabName, attrLabel);
			}
			else if(token.equals("SET_REQUIRED_PROPERTY")) {
				if(instructionLine.getTokens().size() != 5) {
					throw new ParserException("SET_REQUIRED_PROPERTY instruction must contain 5 tokens", line, lineNumber);
				}
				String attrLabel = instructionLine.getTokens().get(3).getTokenString();
				String text = instructionLine.getTokens().get(4).getTokenString();
				result = new SetRequiredPropertyInstruction(line, lineNumber, getProgressMgr(), dialogClass, attrLabel, text);
			}
			else if(token.equals("SET_REQUIRED_PROPERTY_LIST")) {
				if(instructionLine.getTokens().size() != 4) {
					throw new ParserException("SET_REQUIRED_PROPERTY_LIST instruction must contain 4 tokens", line, lineNumber);
				}
				String attrLabel = instructionLine.getTokens().get(3).getTokenString();
				result = new SetRequiredPropertyListInstruction(line, lineNumber, getProgressMgr(), dialogClass, attrLabel);
			}
			else if(token.equals("VERIFY_OPTIONAL_PROPERTY")) {
				if(instructionLine.getTokens().size() != 6) {
					throw new ParserException("VERIFY_OPTIONAL_PROPERTY instruction must contain 6 tokens", line, lineNumber);
				}
				String tabName = instructionLine.getTokens().get(3).getTokenString();
				String attrLabel = instructionLine.getTokens().get(4).getTokenString();
				String text = instructionLine.getTokens().get(5).getTokenString();
				result = new VerifyOptionalPropertyInstruction(line, lineNumber, getProgressMgr(), dialogClass, tabName, attrLabel, text);
			}
			else if(token.equals("VERIFY_REQUIRED_PROPERTY")) {
				if(instructionLine.getTokens().size() != 5) {
					throw new ParserException("VERIFY_REQUIRED_PROPERTY instruction must contain 5 tokens", line, lineNumber);
				}
				String attrLabel = instructionLine.getTokens().get(3).getTokenString();
				String text = instructionLine.getTokens().get(4).getTokenString();
				result = new VerifyRequiredPropertyInstruction(line, lineNumber, getProgressMgr(), dialogClass, attrLabel, text);
			}
			else if(token.equals("VERIFY_REQUIRED_PROPERTY_LIST")) {
				if(instructionLine.getTokens().size() != 4) {
					throw new ParserException("VERIFY_REQUIRED_PROPERTY_LIST instruction must contain 4 tokens", line, lineNumber);
				}
				String attrLabel = instructionLine.getTokens().get(3).getTokenString();
				result = new VerifyRequiredPropertyListInstruction(line, lineNumber, getProgressMgr(), dialogClass, attrLabel);
			}
			else if(token.equals("VERIFY_OPTIONAL_PROPERTY_LIST")) {
				if(instructionLine.getTokens().size() != 5) {
					throw new ParserException("VERIFY_OPTIONAL_PROPERTY_LIST instruction must contain 5 tokens", line, lineNumber);
				}
				String tabName = instructionLine.getTokens().get(3).getTokenString();
				String attrLabel = instructionLine.getTokens().get(4).getTokenString();
				result = new VerifyOptionalPropertyListInstruction(line, lineNumber, getProgressMgr(), dialogClass, tabName, attrLabel);
			}
			else if(token.equals("CHECK_AUX_FILE_CHECKBOX")) {
				if(instructionLine.getTokens().size() != 4) {
					throw new ParserException("CHECK_AUX_FILE_CHECKBOX instruction must contain 4 tokens", line, lineNumber);
				}
				String auxCheckBoxLabel = instructionLine.getTokens().get(3).getTokenString();
				result = new CheckAuxFileCheckboxInstruction(line, lineNumber, getProgressMgr(), dialogClass, auxCheckBoxLabel, true);
			}
			else if(token.equals("UNCHECK_AUX_FILE_CHECKBOX")) {
				if(instructionLine.getTokens().size() != 4) {
					throw new ParserException("UNCHECK_AUX_FILE_CHECKBOX instruction must contain 4 tokens", line, lineNumber);
				}
				String auxCheckBoxLabel = instructionLine.getTokens().get(3).getTokenString();
				result = new CheckAuxFileCheckboxInstruction(line, lineNumber, getProgressMgr(), dialogClass, auxCheckBoxLabel, false);
			}
			else if(token.equals("SET_SELECTED_DIRECTORY")) {
				if(instructionLine.getTokens().size() != 4) {
					throw new ParserException("SET_SELECTED_DIRECTORY instruction must contain 4 tokens", line, lineNumber);
				}
				FileSanitizer fileSanitizer = new FileSanitizerImpl();
				// A null result from the sanitizer is handled the same way as a missing directory.
				File dir = fileSanitizer.newFileLogError(instructionLine.getTokens().get(3).getTokenString());
				// The directory must already exist when the script is parsed, not only when the
				// instruction runs. A script that names a directory created by an earlier step
				// fails to parse.
				if(dir == null || !dir.isDirectory() || !dir.exists()) {
					throw new ParserException("Directory does not exist or is invalid: " + instructionLine.getTokens().get(3).getTokenString(), line, lineNumber);
				}
				result = new SetSelectedDirectoryInstruction(line, lineNumber, getProgressMgr(), dialogClass, dir);
			}
			else if(token.equals("SCREEN_CAPTURE")) {
				if(instructionLine.getTokens().size() != 4) {
					throw new ParserException("SCREEN_CAPTURE instruction must contain 4 tokens", line, lineNumber);
				}
				String path = instructionLine.getTokens().get(3).getTokenString();
				// Unlike SET_SELECTED_DIRECTORY, the capture path is kept as text and is not
				// checked during parsing.
				result = new IntegrationScreenCaptureInstruction(line, lineNumber, getProgressMgr(), dialogClass, path);
			}
			else if(token.equals("VERIFY_GUI_COMPONENT_ENABLED")) {
				if(instructionLine.getTokens().size() != 4) {
					throw new ParserException("VERIFY_GUI_COMPONENT_ENABLED instruction must contain 4 tokens", line, lineNumber);
				}
				String guiComponentKey = instructionLine.getTokens().get(3).getTokenString();
				result = new VerifyGUIComponentEnabledInstruction(line, lineNumber, getProgressMgr(), dialogClass, guiComponentKey, true);
			}
			else if(token.equals("VERIFY_GUI_COMPONENT_DISABLED")) {
				if(instructionLine.getTokens().size() != 4) {
					throw new ParserException("VERIFY_GUI_COMPONENT_DISABLED instruction must contain 4 tokens", line, lineNumber);
				}
				String guiComponentKey = instructionLine.getTokens().get(3).getTokenString();
				result = new VerifyGUIComponentEnabledInstruction(line, lineNumber, getProgressMgr(), dialogClass, guiComponentKey, false);
			}
			else if(token.equals("VERIFY_GUI_COMPONENT_EXISTS")) {
				if(instructionLine.getTokens().size() != 4) {
					throw new ParserException("VERIFY_GUI_COMPONENT_EXISTS instruction must contain 4 tokens", line, lineNumber);
				}
				String guiComponentKey = instructionLine.getTokens().get(3).getTokenString();
				result = new VerifyGUIComponentExistsInstruction(line, lineNumber, getProgressMgr(), dialogClass, guiComponentKey, true);
			}
			else if(token.equals("VERIFY_GUI_COMPONENT_DOES_NOT_EXIST")) {
				if(instructionLine.getTokens().size() != 4) {
					throw new ParserException("VERIFY_GUI_COMPONENT_DOES_NOT_EXIST instruction must contain 4 tokens", line, lineNumber);
				}
				String guiComponentKey = instructionLine.getTokens().get(3).getTokenString();
				result = new VerifyGUIComponentExistsInstruction(line, lineNumber, getProgressMgr(), dialogClass, guiComponentKey, false);
			}
			else {
				// Reached for any action name that matches none of those above; the message shows
				// the trimmed token.
				throw new ParserException("Unknown second token: " + token, line, lineNumber);
			}
		}
		
		return result;
	}
	
	protected abstract CADType getCADType(String typeTokenString);
	/**
	 * Subclass hooks for dialog lookup and for the verification and output instructions whose
	 * construction parseLine delegates.
	 */
	protected abstract Class parseDialogClass(String token);
	protected abstract Instruction createVerifyListInModelTableInstruction(String line, int lineNumber, InstructionProgressMgr progressMgr, Class dialogClass, boolean equalsList);
	protected abstract Instruction createVerifyListInDetailsDialogInstruction(String line, int lineNumber, InstructionProgressMgr progressMgr, Class dialogClass, boolean equalsList);
	protected abstract Instruction createVerifyListInTreeNodeInstruction(String line, int lineNumber, InstructionProgressMgr progressMgr, Class dialogClass, TreeNodePath parentTreeNode, boolean equalsList);
	protected abstract Instruction createOutputTableVerificationsInstruction(String line, int lineNumber, InstructionProgressMgr progressMgr, Class dialogClass, String token);
	protected abstract Instruction createOutputTreeVerificationsInstruction(String line, int lineNumber, InstructionProgressMgr progressMgr, Class dialogClass, String token);
	
	/**
	 * Decodes a CADID token for LIST, SELECT_CADID, SELECT_COLUMN_COMBO_BOX_OPTION and CADID nodes
	 * inside TREEPATH. LIST and SELECT_CADID treat a null return as an invalid CADID token.
	 */
	protected abstract CADIdentifier parseCADIdentifier(IdentifierToken token);

	/**
	 * Decodes FOLDER_ID(name,type), the two-element form that parseCADIdentifier writes for folder
	 * identifiers. FOLDER_ID(Docs,FOLDER) yields a folder named Docs of FOLDER_TYPE, while
	 * FOLDER_ID(Docs,FOLDERS) yields null. Any other element count or heading also gives null.
	 */
	protected AutomatedTesterFolderIdentifier parseFolderIdentifier(IdentifierToken token) {
		// This count check comes before the element reads, so indexes 0 and 1 are always in range.
		if(token.getElementCount() != 2) {
			return null;
		}
		if(!token.getIdentifier().equals(TOKEN_ID_FOLDER)) {
			return null;
		}
		String folderName = token.getElementAt(0).getTokenString();
		String folderType = token.getElementAt(1).getTokenString();
		CADType cadType = null;
		// A String switch compares with equals, so type names are case sensitive and must match
		// the constants exactly. A null type string throws NullPointerException.
		switch(folderType) {
		case FOLDER_ID_TYPE_ITEM               : cadType = IManFolderIdentifier.ITEM_TYPE; break;
		case FOLDER_ID_TYPE_ITEM_REV           : cadType = IManFolderIdentifier.ITEM_REVISION_TYPE; break;
		case FOLDER_ID_TYPE_FOLDER             : cadType = IManFolderIdentifier.FOLDER_TYPE; break;
		case FOLDER_ID_TYPE_PSEUDO_FOLDER      : cadType = IManFolderIdentifier.PSEUDO_FOLDER_TYPE; break;
		case FOLDER_ID_TYPE_QUERY_FOLDER       : cadType = IManFolderIdentifier.QUERY_TYPE; break;
		case FOLDER_ID_TYPE_QUERY_FOLDER_FROM_RAC : cadType = IManFolderIdentifier.QUERY_TYPE_FROM_RICH_CLIENT; break;
		default: return null;
		}
		return new AutomatedTesterFolderIdentifier(folderName, cadType);
	}

	/**
	 * Decodes COL(column,value) into ColumnData, e.g. COL(Name,Bolt) gives column Name and value
	 * Bolt. A different heading or element count gives null.
	 */
	protected ColumnData parseColumnData(IdentifierToken token) {
		if(token.getElementCount() != 2) {
			return null;
		}
		if(!token.getIdentifier().equals(TOKEN_ID_COL)) {
			return null;
		}
		String column = token.getElementAt(0).getTokenString();
		String value = token.getElementAt(1).getTokenString();
		return new ColumnData(column, value);
	}
	
	
	/**
	 * Reads every token from tokenStartIndex to the end as a COL identifier, and one bad token
	 * fails the whole line with ParserException. Each token is cast to IdentifierToken, so a plain
	 * text token throws ClassCastException instead.
	 */
	protected List<ColumnData> parseColumnDataTokens(InstructionLine instructionLine, int tokenStartIndex) throws ParserException {
		List<ColumnData> columnData = null;
		// With a start of 3 and five tokens, indexes 3 and 4 are read. With three tokens the list
		// is never created and null is returned.
		if(instructionLine.getTokens().size() > tokenStartIndex) {
			columnData = new ArrayList<ColumnData>();
			for(int i = tokenStartIndex; i < instructionLine.getTokens().size(); i++) {
				ColumnData column = parseColumnData((IdentifierToken)instructionLine.getTokens().get(i));
				if(column == null) {
					throw new ParserException("Invalid COL token", instructionLine.getLine(), instructionLine.getLineNumber());
				}
				columnData.add(column);
			}
		}
		return columnData;
	}
	
	/**
	 * Decodes TREEPATH(...) into a node path. Each element is either a nested CADID identifier,
	 * resolved by the subclass, or a text node made of fields separated by backslashes. Null is
	 * returned for a heading other than TREEPATH, a nested identifier other than CADID, or an
	 * unknown attribute name.
	 */
	protected TreeNodePath parseTreePath(IdentifierToken token) {
		TreeNodePath treePath = new TreeNodePath(token.getTokenString());
		if(!token.getIdentifier().equals(TOKEN_ID_TREEPATH)) {
			return null;
		}
		
		for(int i = 0; i < token.getElementCount(); i++) {
			InstructionToken instToken = token.getElementAt(i);
			// An empty element ends the path and later elements are ignored, so TREEPATH(a,,b)
			// keeps only a.
			if(ObjectUtil.isEmpty(instToken.getTokenString())) {
				break;
			}
			// Nested identifiers arrive as IdentifierToken instances; plain text elements take the
			// other branch.
			if(instToken instanceof IdentifierToken) {
				IdentifierToken idToken = (IdentifierToken)instToken;
				if(!idToken.getIdentifier().equals(TOKEN_ID_CADID)) {
					return null;
				}
				CADIdentifier cadID = parseCADIdentifier((IdentifierToken)instToken);
				treePath.addNode(cadID);
			}
			else {
				String nodeStr = token.getElementAt(i).getTokenString();
				TreeNode  node = new TreeNode();
				// The pattern, written as four backslashes in source, is a regex matching one
				// literal backslash. So A\B\@X=1 splits into A, B and @X=1.
				String[] fields = nodeStr.split("\\\\");
				for(int j = 0; j < fields.length; j++) {
					String field = fields[j];
					// A field starting with @ is an attribute: @X=1 sets X to 1, and @X with no
					// equals sign sets X with a null value. Only the first equals sign splits, so
					// @X=a=b gives the value a=b. The name must pass
					// TreeNodeAttrs.isValidTreeNodeAttr, or the whole path is rejected.
					if(field.startsWith("@")) {
						int index = field.indexOf('=');
						if(index >= 0) {
							String attr = field.substring(1, index); 
							if(!TreeNodeAttrs.isValidTreeNodeAttr(attr)) {
								return null;
							}
							String value = field.substring(index + 1);
							node.addAttribute(attr, value);
						}
						else {
							String attr = field.substring(1);
							if(!TreeNodeAttrs.isValidTreeNodeAttr(attr)) {
								return null;
							}
							node.addAttribute(attr, null);
						}
					}
					else {
						// A field without @ is stored under the NAME attribute, so A\@X=1 gives a
						// node with NAME A and X set to 1.
						node.addAttribute("NAME", field);
					}
				}
				treePath.addNode(node);
			}
		}
		
		return treePath;
	}
}
