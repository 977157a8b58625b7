/*
 * Builds EDI segments on a stack of frames, each driven by a numbered state. transition(tag) opens
 * a child frame whose state is chosen from the current frame's state and the tag. complete() then
 * acts on the child's own state, usually writing its segment, element or value into the parent or
 * grandparent, and hands control back to the parent. Frames are recycled through the root frame's
 * pool, which pop and release share across the whole stack.
 */
package SyvaZo;

import java.util.Vector;

class EdiStateMachine
{
	private int state = 0;

	private EdiStateMachine parent = null;

	private EdiStateMachine root = null;

	private Segment segment = null;

	private DataElement element = null;

	private CompositeElement composite = null;

	/**
	 * Free frames kept for reuse; pop and release only touch the root's pool, so newly allocated
	 * frames keep a null pool of their own.
	 */
	private Vector pool = null;

	private Delimiters delimiters = null;

	public String tag = "";

	public String value = "";

	/**
	 * Result slot that completing children fill, either with a finished Segment or with a fresh
	 * container segment from state 1, 7 and 12 children.
	 */
	public Segment interchange = null;

	public ServiceString serviceString = null;

	/**
	 * The pool is created on this frame, but pop and release use root.pool, so root must be a
	 * frame that has itself been initialized.
	 */
	public void initialize(EdiStateMachine root, Delimiters delimiters)
	{
		this.root = root;

		this.pool = new Vector();
		this.delimiters = delimiters;
	}

	/**
	 * Leaves root, parent, delimiters and pool intact; transition overwrites root, parent and
	 * delimiters whenever it reuses the frame.
	 */
	private EdiStateMachine reset()
	{
		state = 0;
		segment = null;
		element = null;
		composite = null;
		tag = "";
		value = "";
		interchange = null;
		serviceString = null;

		return this;
	}

	/**
	 * Takes the most recently released frame, so reuse is last-in first-out; null on an empty pool
	 * makes transition allocate a new frame.
	 */
	private EdiStateMachine pop()
	{
		if (root.pool.size() > 0)
		{
			int n = root.pool.size() - 1;
			EdiStateMachine frame = (EdiStateMachine)root.pool.get(n);
			
			root.pool.removeElementAt(n);
			return frame;
		}

		return null;
	}

	private void release(EdiStateMachine frame)
	{
		root.pool.add(frame.reset());
	}

	public EdiStateMachine transition(String tag)
	{
		EdiStateMachine next = pop();

		if (next == null)
			next = new EdiStateMachine();

		next.tag = tag;
		next.root = this.root;
		next.parent = this;
		next.delimiters = delimiters;

		// A tag this state does not recognise leaves next.state at 0, because new and reset frames
		// both start there; complete then does nothing for that child.
		switch (state)
		{
			// The first tag under the top frame always gives state 1, whatever it is.
			case 0:
				next.state = 1;
				break;
			case 1:
				if (tag.equals(this.delimiters.metaTag))
				{
					next.state = 2;
					next.segment = new Segment();
				}
				else if (tag.equals(this.delimiters.functionalGroupTag))
				{
					next.state = 6;
				}
				else if (tag.equals(this.delimiters.transactionSetTag))
				{
					next.state = 11;
				}
				else if (tag.equals(this.delimiters.segmentsTag))
				{
					next.state = 16;
				}
				else if (this.delimiters.getDialect().isInterchangeSegment(tag))
				{
					// Handle segments directly at Interchange level.
					next.state = 28;
					// The segment starts with its level path, and on complete a state 28 frame
					// hands it to its grandparent's interchange slot.
					next.segment = new Segment();
					next.segment.addText("/Interchange");
				}
				break;
			case 2:
				if (tag.equals(this.delimiters.typeTag))
				{
					next.state = 3;
				}
				else if (tag.equals(this.delimiters.unaTag))
				{
					next.state = 4;
				}
				else
				{
					next.state = 5;
					next.element = new DataElement();
					next.element.setTag(tag);
				}
				break;
			case 5:
			case 10:
			case 15:
			case 20:
				// Element frames of every level share these rules: a type tag leads to 24, a value
				// tag adds a value through 23, and an empty tag starts overflow in 29.
				if (tag.equals(this.delimiters.typeTag))
				{
					next.state = 24;
				}
				else if (tag.equals(this.delimiters.valueTag))
				{
					next.state = 23;
				}
				else if (tag.equals(this.delimiters.fieldTag))
				{
					// Extra field delimiters are ignored
				}
				// An empty tag starts overflow handling
				else if (tag.equals("")) {
					next.state = 29;
				}
				break;
			case 6:
				if (tag.length() == 0)
				{
					next.state = 7;
				}
				break;
			case 8:
				if (tag.equals(this.delimiters.typeTag))
				{
					next.state = 9;
				}
				else
				{
					next.state = 10;
					next.element = new DataElement();
					next.element.setTag(tag);
				}
				break;
			case 7:
				{
					if (tag.equals(this.delimiters.metaTag))
					{
						next.state = 8;
						next.segment = new Segment();
					}
					else if (tag.equals(this.delimiters.transactionSetTag))
					{
						next.state = 11;
					}
					// Handle segments directly at FunctionalGroup level.
					else if (this.delimiters.getDialect().isFunctionalGroupSegment(tag))
					{
						next.state = 28;
						next.segment = new Segment();
						next.segment.addText("/FunctionalGroup");
					}
				}
				break;
			case 11:
				if (tag.length() == 0)
				{
					next.state = 12;
				}
				break;
			case 13:
				if (tag.equals(this.delimiters.typeTag))
				{
					next.state = 14;
				}
				else
				{
					next.state = 15;
					next.element = new DataElement();
					next.element.setTag(tag);
				}
				break;
			case 12:
				{
					if (tag.equals(this.delimiters.metaTag))
					{
						next.state = 13;
						next.segment = new Segment();
					}
					else if (tag.equals(this.delimiters.segmentsTag))
					{
						next.state = 16;
					}
					// Handle segments directly at TransactionSet level.
					else if (this.delimiters.getDialect().isTransactionSetSegment(tag))
					{
						next.state = 28;
						next.segment = new Segment();
						next.segment.addText("/TransactionSet");
					}
				}
				break;
			// Both the segments container and a loop body open a segment frame (17), but only on
			// an empty tag.
			case 22:
			case 16:
				if (tag.length() == 0)
				{
					next.state = 17;
					next.segment = new Segment();
				}
				break;
			case 28:
			case 17:
				if (tag.equals(this.delimiters.typeTag))
				{
					next.state = 18;
				}
				else if (tag.equals(this.delimiters.fieldTag))
				{
					// Ignore extra field delimiters
				}
				else if (tag.equals(this.delimiters.textTag))
				{
					next.state = 19;
				}
				else
				{
					// Any other tag is taken as a data element; unlike states 2, 8 and 13, the tag
					// is not stored on it.
					next.state = 20;
					next.element = new DataElement();
				}
				break;
			case 21:
				next.state = 22;
				break;
			case 25:
				// Extra field delimiters are ignored
				if (tag.equals(this.delimiters.fieldTag)) { }
				else
				{
					next.composite = new CompositeElement();
					next.composite.setTag(tag);
					next.state = 26;
				}
				break;
			case 26:
				if (tag.equals(this.delimiters.valueTag))
				{
					next.state = 27;
				}
				break;
			case 29:
				if (tag.equals(this.delimiters.typeTag))
				{
					next.state = 31;
				}
				else if (tag.equals(this.delimiters.valueTag))
				{
					next.state = 30;
				}
				else if (tag.equals(this.delimiters.fieldTag))
				{
					// Extra field delimiters are ignored
				}
				break;
		}

		return next;
	}

	public EdiStateMachine complete()
	{
		switch (state)
		{
			case 0:
				break;
			case 1:
				// Only the first such child creates the container segment; later ones keep the one
				// already there.
				if (parent.interchange == null)
					parent.interchange = createInterchange();

				break;
			case 6:
				break;
			case 7:
				if (parent.interchange == null)
					parent.interchange = createFunctionalGroup();

				break;
			case 8:
				parent.interchange = segment;
				break;
			case 9:
				markEnd("FunctionalGroup");
				parent.segment.addText(value);
				break;
			case 11:
				break;
			case 12:
				if (parent.interchange == null)
					parent.interchange = createTransactionSet();

				break;
			case 13:
				parent.interchange = segment;
				break;
			case 14:
				markEnd("TransactionSet");
				parent.segment.addText(value);
				break;
			case 16:
				break;
			case 17:
				parent.interchange = segment;
				break;
			case 18:
				// A Loop type drops the parent's segment and moves the parent to 21, whose next
				// child goes to 22 and can open new segment frames.
				if (value.equals("Loop"))
				{
					parent.segment = null;
					parent.state = 21;
				}
				else
				{
					markEnd("Segment");
				}

				break;
			case 19:
				parent.segment.addText(value);
				break;
			case 2:
				parent.interchange = segment;
				break;
			case 3:
				markEnd("Interchange");
				parent.segment.addText(value);
				break;
			case 4:
				String una = "UNA" + value;

				// The UNA string is parsed only when at least 5 characters followed the tag;
				// shorter values are ignored.
				if (una.length() >= 8)
				{
					ServiceString serviceString = new ServiceString();

					EdiParser.parseServiceString(una, serviceString);
					parent.serviceString = serviceString;
				}
				break;
			case 22:
				break;
			case 23:
				parent.element.addValue(value);
				break;
			case 10:
			case 15:
			case 20:
			case 5:
			case 25:
				// An element holding more than one value becomes a composite before it joins the
				// parent's segment.
				if (element.getValueCount() > 1)
					element.convertToComposite();

				parent.segment.addElement(element);
				break;
			case 24:
				markEnd("Composite");
				// After the type child closes, the element frame moves to 25, so its later
				// children become composites.
				parent.state = 25;
				break;
			case 26:
				parent.element.addComposite(composite);
				break;
			case 27:
				parent.composite.addValue(value);
				break;
			case 28:
				parent.parent.interchange = segment;
				break;
			// Overflow states
			case 29:
				parent.element.markOverflow();
				break;
			case 30:
				// A value under an overflow frame is added to the element two frames up.
				parent.parent.element.addValue(value);
				break;
			case 31:
				markEnd("Composite");
				parent.parent.state = 32;
				break;
			case 32:
				parent.segment.addElement(element);
				break;
			default:
				break;
		}

		// reset leaves parent intact, so the parent returned after releasing this frame is still
		// correct.
		release(this);
		return parent;
	}

	private void markEnd(String name)
	{
	}

	private Segment createTransactionSet()
	{
		Segment s = new Segment();
		s.addText("/TransactionSet");
		return s;
	}

	private Segment createFunctionalGroup()
	{
		Segment s = new Segment();
		s.addText("/FunctionalGroup");
		return s;
	}

	private Segment createInterchange()
	{
		Segment s = new Segment();
		s.addText("/Interchange");
		return s;
	}
}
