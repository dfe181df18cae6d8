/*
 * Prints an SOAException to a stream: each error stack's messages, with a numbered header only
 * when there are several stacks, then the messages of any attached ServiceException. In verbose
 * mode, which is the default, each message is followed by its code, and the inherited printer's
 * details are appended at the end.
 */
package com.solneno.cadpdm.soa;

import com.teamcenter.schemas.soa._2006_03.exceptions.ServiceException;
import com.teamcenter.soa.client.model.ErrorStack;
import com.teamcenter.soa.client.model.ErrorValue;
import com.solneno.cadpdm.ServiceManagerHolder;
import com.solneno.util.DefaultExceptionPrinter;
import com.solneno.util.ObjectUtil;
import com.solneno.util.StringUtil;

import java.io.PrintStream;
import java.util.ResourceBundle;

public class SOAExceptionPrinter extends DefaultExceptionPrinter
{
    public boolean isDetailAvailable( Throwable exception )
    {
        return (exception instanceof SOAException);
    }

    public void printExceptionDetails( PrintStream stream, Throwable exception )
    {
        if ( exception instanceof SOAException )
        {
            SOAException soae = (SOAException)exception;
            ResourceBundle rb = ServiceManagerHolder.get().getResourceBundle();
            String headerMsg = rb.getString(MSG_ERROR_HEADER);
            String codeMsg = rb.getString(MSG_ERROR_CODE);
            // One argument array is reused to fill the single placeholder in both the header and
            // the code templates.
            Object[] args = new Object[1];

            ErrorStack[] stack = soae.getErrorStack();
            for ( int i=0; i<stack.length; i++)
            {
                // With one stack no header is printed; with two stacks the output is header 0, its
                // messages, a blank line, then header 1.
                if (stack.length > 1)
                {
                    if (i > 0)
                    {
                        stream.println();
                    }
                    args[0] = new Integer(i);
                    stream.println( StringUtil.replace(headerMsg, args) );
                }

                ErrorValue[] values = stack[i].getErrorValues();
                for (int j=0; j<values.length; j++)
                {
                    stream.println(values[j].getMessage());
                    if (_verbose)
                    {
                        args[0] = new Integer(values[j].getCode());
                        stream.println(StringUtil.replace(codeMsg, args));
                    }
                }
            }

            ServiceException se = soae.getServiceException();
            if ( se != null )
            {
                String[] messages = se.getMessages();

                if ( !ObjectUtil.isEmpty(messages) )
                {
                    // A blank line separates the service exception messages from the stack output
                    // only when at least one error stack exists.
                    if (stack.length > 0)
                    {
                        stream.println();
                    }

                    for ( int i=0; i<messages.length; i++ )
                    {
                        if (i > 0)
                        {
                            stream.println();
                        }

                        stream.println( messages[i] );
                    }
                }
            }
        }

        // This runs for every throwable, so other exceptions also get only the inherited details,
        // and only when verbose.
        if (_verbose)
        {
            super.printExceptionDetails(stream, exception);
        }
    }

    public void setVerbose(boolean verbose)
    {
        _verbose = verbose;
    }


    private boolean _verbose = true;

    /**
     * Resource keys are the class name plus a suffix and are looked up in the service manager's
     * resource bundle.
     */
    private static final String MSG_ERROR_HEADER = SOAExceptionPrinter.class.getName() + '.' + "msgErrHead";
    private static final String MSG_ERROR_CODE = SOAExceptionPrinter.class.getName() + '.' + "msgErrCode";
}
