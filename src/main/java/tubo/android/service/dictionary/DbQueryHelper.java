/*
 * Generates fallback lookup forms for a word that had no exact dictionary match, by undoing common
 * English endings and removing hyphens and apostrophes. Fifteen transforms sit in a fixed list.
 * Each one is applied on its own to the original word, never chained, and its result counts as a
 * candidate only when it differs from that word. Callers set the word, take an iterator, then
 * alternate hasNext and next. The iterator copies the word and keeps its own position in the list,
 * so a later setWord does not change an iterator already taken.
 */
package tubo.android.service.dictionary;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class DbQueryHelper implements Iterable<String>{
  private static final SuffixTransform SUFFIX_S = new SuffixTransform("s", "");
  private static final SuffixTransform SUFFIX_ES = new SuffixTransform("es", "");

  private static final SuffixTransform SUFFIX_ING = new SuffixTransform("ing", "");
  private static final SuffixTransform SUFFIX_ING_E = new SuffixTransform("ing", "e");

  private static final SuffixTransform SUFFIX_PAST_D = new SuffixTransform("d", "");
  private static final SuffixTransform SUFFIX_PAST_ED = new SuffixTransform("ed", "");
  private static final SuffixTransform SUFFIX_PAST_CHANGE_Y = new SuffixTransform("ied", "y");
  private static final SuffixTransform SUFFIX_PAST_CHANGE_C = new SuffixTransform("cked", "c");

  private static final SuffixTransform SUFFIX_COMP_COMPARATIVE = new SuffixTransform("er", "");
  private static final SuffixTransform SUFFIX_COMP_COMPARATIVE_E = new SuffixTransform("er", "e");
  private static final SuffixTransform SUFFIX_COMP_SUPERLATIVE = new SuffixTransform("est", "");
  private static final SuffixTransform SUFFIX_COMP_SUPERLATIVE_E = new SuffixTransform("est", "e");

  private static final SuffixTransform SUFFIX_BELONG = new SuffixTransform("'s", "");

  private static final Transform CODE_HYPHEN = new CodeTransform("-", "");
  private static final Transform CODE_APOS = new CodeTransform("'", "");

  private final List<Transform> transList = new ArrayList<Transform>(15);
  private String word;


  /**
   * The order of this list is the order candidates come out, so earlier forms are tried first. For
   * carried the candidates are carrie (d), carri (ed), then carry (ied).
   */
  public DbQueryHelper() {
		transList.add(SUFFIX_S);
    transList.add(SUFFIX_ES);

    transList.add(SUFFIX_PAST_D);
    transList.add(SUFFIX_PAST_ED);

    transList.add(SUFFIX_ING);
    transList.add(SUFFIX_ING_E);

    transList.add(SUFFIX_PAST_CHANGE_C);
    transList.add(SUFFIX_PAST_CHANGE_Y);

    transList.add(SUFFIX_COMP_COMPARATIVE);
    transList.add(SUFFIX_COMP_COMPARATIVE_E);
    transList.add(SUFFIX_COMP_SUPERLATIVE);
    transList.add(SUFFIX_COMP_SUPERLATIVE_E);

    transList.add(SUFFIX_BELONG);
    transList.add(CODE_HYPHEN);
    transList.add(CODE_APOS);
  }


  public void setWord(String word) {
    this.word = word;
  }

  @Override
  public Iterator<String> iterator() {

    // An iterator needs a word, so calling this before setWord throws.
    if (word == null) {
      throw new NullPointerException("setWord() must invoke first");
    }
  
    return new QueryIterator(word, this);
  }


  private interface Transform {
    public String turn(String target);
  }

  private static class SuffixTransform implements Transform {
    private String before;
    private String after;

    SuffixTransform(String before, String after) {
      this.before = before;
      this.after = after;
    }

    /**
     * Replaces before with after only at the end of the word: with ied to y, copied becomes copy.
     * A word without the ending comes back unchanged, and the iterator treats that as no
     * candidate.
     */
    @Override
    public String turn(String target) {
      return target.endsWith(before) ? 
             target.substring(0, target.length() - before.length()).concat(after) : 
             target;
    }
  	
  }

  private static class CodeTransform implements Transform {
    private String codeToChange;
    private String after;

    private CodeTransform(String codeToChange, String after) {
      this.codeToChange = codeToChange;
      this.after = after;
    }

    /**
     * replaceAll takes a regular expression. The hyphen and the apostrophe used here match
     * themselves, so every occurrence is removed: e-mail becomes email.
     */
    @Override
    public String turn(String target) {
      return target.contains(codeToChange) ? 
             target.replaceAll(codeToChange, after) :
             target;
    }
  }

  private class QueryIterator implements Iterator<String> {
    private String next = null;
    private String rawWord = null;
    private int listCounter = 0;
    private DbQueryHelper helper;

    private QueryIterator(String word, DbQueryHelper helper) {
      this.rawWord = word;
      this.helper = helper;
    }

    /**
     * Scans forward from listCounter to the first transform that changes the word and stores its
     * result for next. It then moves past that transform so it is not tried twice. When the list
     * runs out, it clears next and returns false.
     */
    @Override
    public boolean hasNext() {
      boolean hasNext = false;

      while (listCounter < helper.transList.size()) {
        String after = helper.transList.get(listCounter).turn(rawWord);

        if (! after.equals(rawWord)) {
          hasNext = true;
          next = after;
          listCounter++;
          break;
        }

        listCounter++;
      }

      next = hasNext ? next : null;

      return hasNext;
    }

    /**
     * Returns the candidate found by the latest hasNext call and advances nothing itself. Each
     * call must therefore follow a hasNext that returned true.
     */
    @Override
    public String next() {
      return next;
    }

    @Override
    public void remove() {}
  }
}
