/*
 * Callback for instruction progress: a pre-execute notice, a success notice, and failure reports
 * that name the line by Instruction or by text and number, carrying one message and detail or a
 * list of String array rows.
 */
package com.solneno.at;

import java.util.List;

public interface InstructionProgressMgr
{

    public  void  sendPreExecuteStatus(Instruction instruction);
    public  void  sendPostExecuteSuccess(Instruction instruction);
    public  void  sendPostExecuteFailure(Instruction instruction, String errorMsg, String errorDetails);
    public  void  sendPostExecuteFailure(String line, int lineNumber, String errorMsg, String errorDetails);
    public  void  sendPostExecuteFailure(Instruction instruction, List<String[]> errorData);
    public  void  sendPostExecuteFailure(String line, int lineNumber, List<String[]> errorData);

}
