/*
 * Evaluates an infix arithmetic string to an exact fraction with the shunting-yard method.
 * runMathEngine scans the characters, collects digit runs into RichInt values on numstack and
 * hands each operator to shunt_op. shunt_op first pops and applies stacked operators that bind at
 * least as tightly, then pushes the new one. Each Op_s dispatches on its eval code to one eval_*
 * method, which mostly updates and returns its left operand. Errors never throw out: they go into
 * the shared mathEngineError field, which runMathEngine resets first and checks to stop scanning.
 * The result stays as the single entry of numstack, and pop_numstack hands it back reduced by the
 * gcd.
 */
package com.elviza.view.util;

import com.elviza.view.model.FormulaError;

import java.util.Stack;

public class MathEvaluator {
    // maximum sizes of the operator and number stacks
    private static final int MAXOPSTACK = 64;
    private static final int MAXNUMSTACK = 64;

    /**
     * Only ASSOC_RIGHT is tested in shunt_op, so ASSOC_NONE operators take the same path as
     * ASSOC_LEFT ones.
     */
    private static final int ASSOC_NONE = 0;
    private static final int ASSOC_LEFT = 1;
    private static final int ASSOC_RIGHT = 2;

    /**
     * These codes select the eval_* method in Op_s.eval; EVAL_NONE makes it return null, so
     * callers check for it before pushing a result.
     */
    private static final int EVAL_NONE = 0;
    private static final int EVAL_CONCAT = 1;
    private static final int EVAL_UMINUS = 2;
    private static final int EVAL_EXP = 3;
    private static final int EVAL_MUL = 4;
    private static final int EVAL_DIV = 5;
    private static final int EVAL_ADD = 6;
    private static final int EVAL_SUB = 7;
    private static final int EVAL_DOT = 8;

    // Representation of an operator in the stack
    private class Op_s
    {
        public char op;
        private int prec;
        private int assoc;
        /**
         * Nonzero means the operator takes one operand; callers then pass a zero RichInt as the
         * unused right side.
         */
        private int unary;
        private int eval;

        public Op_s(char in_op, int in_prec, int in_assoc, int in_unary, int in_eval)
        {
            op = in_op;
            prec = in_prec;
            assoc = in_assoc;
            unary = in_unary;
            eval = in_eval;
        }

        /**
         * Used by runMathEngine to keep a copy of the last operator, whose checks there read only
         * its op character.
         */
        public Op_s(Op_s source)
        {
            op = source.op;
            prec = source.prec;
            assoc = source.assoc;
            unary = source.unary;
            eval = source.eval;
        }

        // check enumeration above -- these are implementations for these various functions
        public RichInt eval(RichInt left, RichInt right)
        {
            // Stays null for EVAL_NONE, which only the two brace entries and the start marker in
            // runMathEngine carry.
            RichInt ri = null;
            switch (eval)
            {
                case EVAL_NONE:
                    break;
                case EVAL_CONCAT:
                    ri = eval_concat(left, right);
                    break;
                case EVAL_UMINUS:
                    ri = eval_uminus(left, right);
                    break;
                case EVAL_EXP:
                    ri = eval_exp(left, right);
                    break;
                case EVAL_MUL:
                    ri = eval_mul(left, right);
                    break;
                case EVAL_DIV:
                    ri = eval_div(left, right);
                    break;
                case EVAL_ADD:
                    ri = eval_add(left, right);
                    break;
                case EVAL_SUB:
                    ri = eval_sub(left, right);
                    break;
                case EVAL_DOT:
                    ri = eval_dot(left, right);
                    break;
            }

            return (ri);
        }

    };

    // our operators
    Op_s[] ops =
    {
            new Op_s('|', 20, ASSOC_LEFT, 0, EVAL_CONCAT), // concatenate - sort of like 1|2 -> 12
            new Op_s('.', 15, ASSOC_LEFT, 0, EVAL_DOT), // decimal point, like 1.2 = 12/10
            new Op_s('_', 10, ASSOC_RIGHT, 1, EVAL_UMINUS), // unary minus, right associative
            new Op_s('^', 9, ASSOC_RIGHT, 0, EVAL_EXP), // exponent
            new Op_s('*', 8, ASSOC_LEFT, 0, EVAL_MUL), // multiplication
            new Op_s('/', 8, ASSOC_LEFT, 0, EVAL_DIV), // division
            new Op_s('+', 5, ASSOC_LEFT, 0, EVAL_ADD), // addition
            new Op_s('-', 5, ASSOC_LEFT, 0, EVAL_SUB), // subtraction
            new Op_s('(', 0, ASSOC_NONE, 0, EVAL_NONE),
            new Op_s(')', 0, ASSOC_NONE, 0, EVAL_NONE),
    };

    // our stacks
    Stack<Op_s> opstack = new Stack<>();
    /**
     * Operands are pushed in reading order, so for a binary operator the second value popped is
     * the left operand; after runMathEngine the result is meant to be the only entry left here.
     */
    Stack<RichInt> numstack = new Stack<>();

    ////////////////////
    // *** NOTE
    // fractional results are possible, and supported. They are kept as a numerator and
    // a denominator, so 3/4 results in a value of 3 with a denominator of 4.

    public FormulaError mathEngineError;

    /**
     * A fraction value/denominator whose sign lives in value: eval_div and eval_exp flip both
     * parts when the denominator turns negative, keeping it positive.
     */
    public class RichInt
    {
        public long value;           // numerator of the expression
        public long denominator;     // denominator of the expression, 1 for whole numbers
        public int nLeadingZeros;   // number of leading zeros, used by concatenation and the decimal point
    }

    /**
     * Negates in place and clears the leading-zero count; right is the zero placeholder and is not
     * read.
     */
    private RichInt eval_uminus(RichInt left, RichInt right)
    {
        left.value = -left.value;
        left.nLeadingZeros = 0;
        return (left);
    }

    /**
     * Joins the decimal digits of right onto left, so 12|34 gives 1234. A negative right stops
     * with an error and a fresh 0, while a fractional operand only records an error and the join
     * still runs on the numerators.
     */
    private RichInt eval_concat(RichInt left, RichInt right)
    {
        RichInt result = new RichInt();
        result.value = 0;
        result.nLeadingZeros = 0;
        result.denominator = 1;

        long mult;

        if (right.value < 0)
        {
            mathEngineError = FormulaError.CONCATNEGATIVENUMBER;
            return(result);
        }

        if ((right.denominator > 1) || (left.denominator > 1))
        {
            mathEngineError = FormulaError.CONCATFRACTIONALNUMBER;
        }

        // Finds the first power of ten above right.value: 7 gives 10, 42 gives 100, and 0 still
        // gives 10, so a zero takes one digit place.
        for (mult = 10 ; right.value >= mult ; mult *= 10)
        { ; }

        // account for leading zeros in the right operand
        for (int i = 0 ; i<right.nLeadingZeros ; i++)
        {
            // Right 5 with one leading zero thus gets mult 100, so 1|(0|5) becomes 105.
            mult *= 10;
        }

        // A positive left is shifted and added; a zero left adds no digits and is instead counted
        // as one more leading zero on right, so 0|5 is 5 with one zero; a negative left subtracts
        // so the magnitude grows, as -1 joined with 2 gives -12.
        if (left.value > 0)
        {
            left.value = left.value * mult + right.value;
        }
        else if (left.value == 0)
        {
            right.nLeadingZeros += (left.nLeadingZeros + 1);
            left = right;
        }
        else
        {
            left.value = left.value * mult - right.value;
        }

        return (left);
    }

    /**
     * Raises left to a whole-number power, building the answer in a new RichInt that starts at
     * 1/1, so a zero exponent returns 1 for any base, 0 included, and a fractional exponent
     * records an error and returns that 1.
     */
    RichInt eval_exp(RichInt left, RichInt right)
    {
        RichInt result = new RichInt();
        result.value = 1;
        result.nLeadingZeros = 0;
        result.denominator = 1;
        long tmp;

        if (right.denominator > 1)
        {
            mathEngineError = FormulaError.EXPONENTFRACTIONALNUMBER;
            return(result);
        }

        if (right.value == 0)
        {
            return (result);
        }
        else if (right.value < 0)
        {
            // A negative exponent flips the fraction first, so 2^-3 gives 1/8; a zero base is a
            // division by zero, and a negative one moves its sign to the numerator.
            if (left.value == 0)
            {
                mathEngineError = FormulaError.DIVIDEBYZERO;
                return(result);
            }
            right.value = -right.value;
            tmp = left.value;
            left.value = left.denominator;
            left.denominator = tmp;
            if (left.denominator < 0)
            {
                left.value = -left.value;
                left.denominator = -left.denominator;
            }
        }

        // Multiplies numerator and denominator once per unit of exponent, counting right.value
        // down in place, so 3^4 takes four passes and gives 81/1.
        while (right.value > 0)
        {
            result.value *= left.value;
            result.denominator *= left.denominator;
            right.value--;
        }

        return (result);
    }

    /**
     * Multiplies in place with no reduction: 2/3 * 3/4 gives 6/12, and the division by the gcd
     * waits until pop_numstack takes it off the stack, giving 1/2.
     */
    RichInt eval_mul(RichInt left, RichInt right)
    {
        left.value *= right.value;
        left.denominator *= right.denominator;
        return(left);
    }

    /**
     * Divides by multiplying with the reciprocal of right; a zero divisor records an error and
     * returns a fresh 0 instead of left.
     */
    RichInt eval_div(RichInt left, RichInt right)
    {
        RichInt result = new RichInt();
        result.value = 0;
        result.nLeadingZeros = 0;
        result.denominator = 1;

        if (right.value == 0)
        {
            mathEngineError = FormulaError.DIVIDEBYZERO;
        }
        else
        {
            left.value *= right.denominator;
            left.denominator *= right.value;

            // Moves a negative divisor's sign to the numerator: (1/2) / -3 first gives 1 over -6,
            // then -1/6.
            if (left.denominator < 0)
            {
                left.value = -left.value;
                left.denominator = -left.denominator;
            }
            result = left;
        }

        return(result);
    }

    RichInt eval_add(RichInt left, RichInt right)
    {
        // Cross-multiplies onto the product of the denominators: 1/2 + 1/3 gives (1*3 + 1*2)/6 =
        // 5/6.
        left.value = left.value * right.denominator + (right.value * left.denominator);
        left.denominator *= right.denominator;
        return(left);
    }

    RichInt eval_sub(RichInt left, RichInt right)
    {
        // Same scheme as eval_add: 1/2 - 1/3 gives (3 - 2)/6 = 1/6.
        left.value = left.value * right.denominator - (right.value * left.denominator);
        left.denominator *= right.denominator;
        return(left);
    }

    /**
     * Builds left.right as a fraction over a power of ten: for 1.25, right 25 has two digits, mult
     * is 100, giving 125/100, which pop_numstack reduces to 5/4.
     */
    RichInt eval_dot(RichInt left, RichInt right)
    {
        RichInt result = new RichInt();
        result.value = 0;
        result.nLeadingZeros = 0;
        result.denominator = 1;

        // the part after the dot may not be negative or fractional
        if ((left.denominator > 1) || (right.denominator > 1))
        {
            mathEngineError = FormulaError.CONCATFRACTIONALNUMBER;
        }
        else if (right.value < 0)
        {
            mathEngineError = FormulaError.CONCATNEGATIVENUMBER;
        }
        else
        {
            long mult;
            int nLength = 1;
            long value = right.value;

            // Counts the digits of right, with 0 counting as one, so 2.0 becomes 20/10 and reduces
            // to 2.
            while (value > 9)
            {
                value /= 10;
                nLength++;
            }
            nLength += right.nLeadingZeros;

            for (mult = 1 ; nLength-- > 0 ; )
            {
                mult *= 10;
            }

            // A negative whole part subtracts so both parts keep the same sign: left -1 and right
            // 5 give -15/10.
            if (left.value >= 0)
            {
                left.value = left.value * mult + right.value;
            }
            else
            {
                left.value = left.value * mult - right.value;
            }

            // The denominator is replaced, not multiplied, which is why a fractional left is
            // refused above.
            left.denominator = mult;
            left.nLeadingZeros = 0;
            result = left;
        }

        return(result);
    }

    /**
     * Linear search of the table; returns the shared entry itself, or null for digits, spaces and
     * any other character.
     */
    private Op_s getop(char ch)
    {
        for (int i = 0; i < ops.length; ++i)
        {
            if (ops[i].op == ch)
            {
                return ops[i];
            }
        }

        return (null);
    }

    // push op stack
    void push_opstack(Op_s op)
    {
        // With 64 entries already stored, the new operator is dropped and only the error records
        // it.
        if (opstack.size() > (MAXOPSTACK - 1))
        {
            mathEngineError = FormulaError.STACKERROR;
        }
        else
        {
            opstack.add(op);
        }
    }

    // pop op stack
    Op_s pop_opstack()
    {
        // An empty stack yields the first table entry, the '|' operator, instead of null, so
        // callers can still read its fields; the ')' branch of shunt_op then replaces the error
        // with BRACESMISMATCH because that entry is not '('.
        if (opstack.isEmpty())
        {
            mathEngineError = FormulaError.STACKERROR;
            return (ops[0]);
        }
        else
        {
            return (opstack.pop());
        }
    }

    // push num stack
    void push_numstack(RichInt num)
    {
        // Same 64-entry limit as the operator stack; a value beyond it is discarded.
        if (numstack.size() > (MAXNUMSTACK - 1))
        {
            mathEngineError = FormulaError.STACKERROR;
        }
        else
        {
            numstack.add(num);
        }
    }

    // GCD finder
    long gcd(long x, long y)
    {
        long high, low, r;

        // store higher number in high var
        if (x < y)
        {
            high = y;
            low = x;
        }
        else if (x > y)
        {
            high = x;
            low = y;
        }
        else
        {
            return (x);
        }

        // euclid's algorithm
        do
        {
            // Remainder steps, e.g. 125 and 100: 125 % 100 = 25, then 100 % 25 = 0, leaving 25.
            // low must start above zero, which pop_numstack ensures by calling only with a nonzero
            // magnitude and a denominator above 1.
            r = high % low;
            high = low;
            low = r;
        }
        while (low != 0);
        x = high;
        return (x);
    }

    // pop num stack
    public RichInt pop_numstack()
    {
        RichInt ret;
        long g = 1;

        // An empty stack means an operator lacked an operand, recorded as INCOMPLETE; a fresh 0
        // lets evaluation carry on.
        if (numstack.isEmpty())
        {
            mathEngineError = FormulaError.INCOMPLETE;
            ret = new RichInt();
            ret.value = 0;
            ret.nLeadingZeros = 0;
            ret.denominator = 1;
        }
        else
        {
            ret = numstack.pop();

            // reduce a fraction by the greatest common divisor of
            // the absolute value and the denominator
            if (ret.denominator > 1)
            {
                // A zero numerator skips gcd, so g stays 1 and the fraction is returned unchanged.
                if (ret.value < 0)
                {
                    g = gcd(-ret.value,ret.denominator);
                }
                else if (ret.value > 0)
                {
                    g = gcd(ret.value, ret.denominator);
                }

                ret.value /= g;
                ret.denominator /= g;
            }
        }

        return (ret);
    }

    // handle bracing and operator precedence
    void shunt_op(Op_s op)
    {
        RichInt n1, n2;
        // Placeholder right operand for unary operators.
        RichInt zero = new RichInt();

        zero.value = 0;
        zero.nLeadingZeros = 0;
        zero.denominator = 1;

        Op_s pop;

        if (op.op == '(')
        {
            push_opstack(op);
        }
        else if (op.op == ')')
        {
            // Applies stacked operators down to the nearest '(' without removing it; each takes
            // one or two values from numstack and pushes its result.
            while (!opstack.isEmpty() && !(opstack.lastElement().op == '('))
            {
                pop = pop_opstack();
                n1 = pop_numstack();

                if (pop.unary!=0)
                {
                    push_numstack(pop.eval(n1, zero));
                }
                else
                {
                    n2 = pop_numstack();
                    if (pop.eval!=EVAL_NONE)
                    {
                        push_numstack(pop.eval(n2, n1));
                    }
                }
            }
            // Removes the matching '(' itself; if the stack ran empty first, the placeholder
            // returned is not '(' and a brace mismatch is recorded.
            pop = pop_opstack();
            if (pop== null || pop.op != '(')
            {
                mathEngineError = FormulaError.BRACESMISMATCH;
            }
        }
        else
        {
            // your left-assoc operator should have lower or equal precedence to the top
            // of opstack. right-assoc operators will be higher than _most_. unary ops
            // are right-assoc.

            if (op.assoc == ASSOC_RIGHT)
            {
                // Right-associative operators pop only strictly tighter ones, so 2^3^2 keeps both
                // ^ stacked and gives 2^9 = 512. Since '_' (10) outranks '^' (9), -2^2 pops the
                // minus first and gives (-2)^2 = 4.
                while (!opstack.isEmpty() && (op.prec < opstack.lastElement().prec))
                {
                    pop = pop_opstack();
                    n1 = pop_numstack();
                    if (pop.unary!=0)
                    {
                        push_numstack(pop.eval(n1, zero));
                    }
                    else
                    {
                        n2 = pop_numstack();
                        if (pop.eval!=EVAL_NONE)
                        {
                            push_numstack(pop.eval(n2, n1));
                        }
                    }
                }
            }
            else
            {
                // Left-associative operators also pop equal precedence, so 8-3-2 gives (8-3)-2 =
                // 3. An open brace has precedence 0, below every table operator, so it is never
                // popped here.
                while (!opstack.isEmpty() && (op.prec <= opstack.lastElement().prec))
                {
                    pop = pop_opstack();
                    n1 = pop_numstack();
                    if (pop.unary!=0)
                    {
                        push_numstack(pop.eval(n1, zero));
                    }
                    else
                    {
                        n2 = pop_numstack();
                        if (pop.eval!=EVAL_NONE)
                        {
                            push_numstack(pop.eval(n2, n1));
                        }
                    }
                }
            }

            push_opstack(op);
        }
    }

    public void runMathEngine(String mathExpression)
    {
        try {
            // Digits of the number being read; empty between numbers, which is how the loop tells
            // whether it is inside one.
            String tstart = "";


            // Marks the start of the expression, so the first operator is judged as a prefix.
            Op_s startop = new Op_s('X', 0, ASSOC_NONE, 0, EVAL_NONE);
            RichInt n1, n2;
            RichInt zero = new RichInt();
            zero.value = 0;
            zero.nLeadingZeros = 0;
            zero.denominator = 1;

            Op_s op;
            Op_s lastop = new Op_s(startop);
            int i;

            mathEngineError = FormulaError.NOMATHERROR;

            String expr = mathExpression;

            // Scanning stops at the first recorded error, but the stack cleanup below still runs.
            for(i=0;i<(expr.length())&&(mathEngineError==FormulaError.NOMATHERROR);i++) {
                if(tstart.equals(""))
                {
                    if ((op = getop(expr.charAt(i)))!=null)
                    {
                        // lastop is null right after a number ended by a space and holds ')' after
                        // a closing brace; in both cases an operand precedes this operator, so it
                        // is binary and goes straight to shunt_op.
                        if ((lastop!=null)&&(lastop==startop||lastop.op!=')'))
                        {
                            // an operator at the start or after another operator
                            // must be a unary minus, a leading dot or a brace
                            if (op.op=='-')
                            {
                                // A prefix '-' becomes the unary '_': 3*-2 reads as 3 * (-2) = -6.
                                op = getop('_');
                            }
                            else if (op.op=='.')
                            {
                                // A leading dot gets an implicit 0 whole part, so .5 reads as 0.5;
                                // a fresh one each time, as the dot changes it in place.
                                n1 = new RichInt();
                                n1.denominator = 1;
                                push_numstack(n1);
                            }
                            else if (op.op=='(')
                            {
                                // an opening brace is allowed here
                            }
                            else
                            {
                                mathEngineError = FormulaError.UNARYMINUSWRONG;
                            }
                        }
                        shunt_op(op);
                        lastop = new Op_s(op);
                    }
                    else if ((expr.charAt(i) >= '0') && (expr.charAt(i) <= '9'))
                        tstart += expr.charAt(i);
                    else if (expr.charAt(i) != ' ')
                        mathEngineError = FormulaError.SYNTAXERROR;
                }
                else if (expr.charAt(i) == ' ')
                {
                    // the space should terminate any numerical parsing
                    RichInt number = new RichInt();
                    // Only digits reach tstart, so parseInt fails just for runs above the int
                    // range, and that exception lands in the catch below as INTEGEROVERFLOW.
                    number.value = Integer.parseInt("" + tstart);
                    number.nLeadingZeros = 0;
                    number.denominator = 1;
                    push_numstack(number);
                    tstart = "";
                    // null tells the next operator that an operand came before it.
                    lastop = null;
                }
                else if ((op = getop(expr.charAt(i)))!=null)
                {
                    n1 = new RichInt();
                    n1.value = Integer.parseInt("" + tstart);
                    n1.nLeadingZeros = 0;
                    n1.denominator = 1;
                    // The number is pushed before shunting so the operator's left operand is
                    // already on numstack. lastop becomes this operator, so in 3--2 the second '-'
                    // turns unary and the result is 3 - (-2) = 5.
                    push_numstack(n1);
                    tstart = "";
                    shunt_op(op);
                    lastop = new Op_s(op);
                }
                else if ((expr.charAt(i) >= '0') && (expr.charAt(i) <= '9'))
                {
                    tstart += expr.charAt(i);
                }
                else
                {
                    mathEngineError = FormulaError.SYNTAXERROR;
                }
            }
            if (!tstart.equals(""))
            {
                // A number ending the string has no space or operator after it to push it.
                n1 = new RichInt();
                n1.value = Integer.parseInt("" + tstart);
                n1.nLeadingZeros = 0;
                n1.denominator = 1;
                push_numstack(n1);
            }

            // clean stack
            while (!opstack.isEmpty())
            {
                // Applies what is left from the top down: for 1+2*3 the stack holds + then *, so
                // 2*3 = 6 is taken first and then 1+6 = 7.
                op = pop_opstack();
                n1 = pop_numstack();
                if (op.unary!=0)
                {
                    push_numstack(op.eval(n1, zero));
                }
                else
                {
                    n2 = pop_numstack();
                    if (op.eval!=EVAL_NONE)
                    {
                        push_numstack(op.eval(n2, n1));
                    }
                }
            }

            // Zero or several values left, as in 3 4, means operands without an operator; an
            // earlier error is kept rather than replaced.
            if ((numstack.size() != 1) && (mathEngineError==FormulaError.NOMATHERROR) )
                mathEngineError = FormulaError.INCOMPLETE;
        }
        catch(Exception e) {
            // Any exception ends evaluation and is reported as INTEGEROVERFLOW, whatever its
            // cause.
            mathEngineError = FormulaError.INTEGEROVERFLOW;
        }
    }
    }
